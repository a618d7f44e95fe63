/*
 * Runs the items of a main-screen menu, chosen by each item's tag: a dialog whose positive button
 * uses RateClickListener, undo, clearing the canvas, or starting the logo drawing. The flag set at
 * construction gates only undo. Undo and clear both act on the static scene shared through
 * MySurfaceView and then redraw the surface canvas.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;

import java.util.Objects;
import java.util.Timer;

import menu.PowerMenuItemData;
import com.skydoves.powermenu.OnMenuItemClickListener;

public final class MenuActionHandler implements OnMenuItemClickListener {
   public final MainActivity activity;
   /**
    * When false, the undo item does nothing.
    */
   public final boolean enabled;

   public MenuActionHandler(MainActivity activity, boolean enabled) {
      this.activity = activity;
      this.enabled = enabled;
   }

   @Override
   public final void onItemClick(int position, Object item) {
      MainActivity mainActivity = this.activity;
      boolean undoEnabled = this.enabled;
      PowerMenuItemData menuItem = (PowerMenuItemData)item;
      Objects.requireNonNull(mainActivity);
      Objects.requireNonNull(mainActivity.uiState);
      mainActivity.powerMenu.dismiss();
      String action = menuItem.tag;
      Objects.requireNonNull(action);
      switch(action) {
      case "effect":
         AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
         builder.setMessage(mainActivity.getText(2131820613));
         RateClickListener rateListener = new RateClickListener(mainActivity);
         builder.setPositiveButton(mainActivity.getText(2131820618), rateListener);
         NoOpClickListener cancelListener = NoOpClickListener.DEFAULT;
         builder.setNegativeButton(mainActivity.getText(2131820596), cancelListener);
         mainActivity.dialog = builder.create();
         mainActivity.dialog.show();
         TextView messageView = mainActivity.dialog.findViewById(android.R.id.message);
         messageView.setTextSize(20.0F);
         messageView.setGravity(Gravity.CENTER_HORIZONTAL);
         Button positiveButton = mainActivity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
         Button negativeButton = mainActivity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
         // Both buttons get the same LayoutParams object with weight 10, so they split the spare
         // width of the button bar evenly.
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
         layoutParams.weight = 10.0F;
         positiveButton.setLayoutParams(layoutParams);
         negativeButton.setLayoutParams(layoutParams);
         return;
      case "undo":
         if(undoEnabled) {
            Thread renderThread = mainActivity.surfaceView.paintThread;
            // While the render thread is alive, undo asks it to restore the snapshot on its next
            // frame.
            if(renderThread != null && renderThread.isAlive()) {
               mainActivity.surfaceView.paintThread.resetRequested = true;
               return;
            }

            // With no live render thread, undo runs on the calling thread, and the canvas is
            // redrawn and invalidated here.
            MySurfaceView.scene.undo(mainActivity.surfaceView);
            MySurfaceView.scene.drawTo(mainActivity.surfaceView.canvas);
            mainActivity.surfaceView.invalidate();
            return;
         }
         break;
      case "clear":
         MySurfaceView clearedView = mainActivity.surfaceView;
         // The current tool mode is kept and dispatched again once the reset is done.
         int previousMode = clearedView.toolController.mode;
         // The current surface bitmap is saved as a snapshot before clearLayers runs, so the
         // picture from before the clear is captured.
         MySurfaceView.scene.saveSnapshot(clearedView.getSurfaceBitmap());
         MySurfaceView.scene.clearLayers();
         mainActivity.surfaceView.toolController.resetMode();
         MySurfaceView.scene.resetFor(mainActivity.surfaceView);
         MySurfaceView.scene.drawTo(mainActivity.surfaceView.canvas);
         mainActivity.surfaceView.invalidate();
         clearedView.resetVectorField(clearedView.kernelAddress);
         // The mass field is smoothed to the stored init_mass value, or 0 when it is not set.
         float initMass = clearedView.prefs.getFloat("init_mass", 0.0F);
         clearedView.smoothMass(clearedView.kernelAddress, initMass, 1.0F);
         mainActivity.surfaceView.toolController.dispatchMode(previousMode);
         return;
      case "draw_logo":
         mainActivity.surfaceView.toolController.selectDrawingMode();
         MySurfaceView logoView = mainActivity.surfaceView;
         // timerRunning stops a second tap from starting another timer while one is already
         // running.
         if(!logoView.timerRunning) {
            MainActivity context = (MainActivity)logoView.getContext();
            logoView.timerRunning = true;
            logoView.clearPath(logoView.kernelAddress);
            logoView.timer = new Timer();
            // ColorDropTask runs immediately and then every 20 ms, about 50 times a second, on the
            // Timer's own thread.
            logoView.timer.scheduleAtFixedRate(new ColorDropTask(context), 0L, 20L);
            MySurfaceView.scene.startLogo(logoView.bitmap);
            return;
         }
         break;
      default:
         return;
      }

   }
}
