/*
 * Handles the main screen's menu selections, activity results and deferred actions, and the mode
 * set at construction decides which branch each callback takes. On menu clicks, mode 6 switches
 * the canvas tool, mode 7 changes the capture quality and other modes run file actions: open,
 * save, share or camera. On activity results, modes 0 to 3 react to a permission grant or a
 * finished capture, and other modes load the returned Uri. On onComplete, mode 5 builds and shows
 * the colour picker popup, mode 9 starts saving and other modes check the storage permission and
 * then share. Save and share can go through a dialog that is handed a new handler in mode 9 or 10.
 */
package app.callbacks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultCallback;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.Objects;

import androidx.core.content.ContextCompat;
import app.capture.CaptureConfig;
import menu.PowerMenuItemData;
import com.skydoves.powermenu.OnMenuItemClickListener;
import ui.PopupDismissTouchListener;

public final class MainActionHandler implements ActivityResultCallback, Callback, OnMenuItemClickListener {
   /**
    * The same number selects a branch in each of the three callbacks, so its meaning depends on
    * which callback the instance is registered for.
    */
   public final int mode;
   public final MainActivity activity;

   public MainActionHandler(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void onItemClick(int position, Object item) {
      // 3 stands for the last tag of each menu, drawing or capture, which leaves the string switch
      // without reassigning it. -1 marks an unknown tag and does nothing.
      int action = 3;
      switch(this.mode) {
      case 6:
         // Tool menu: switches the input mode of the canvas.
         MainActivity toolActivity = this.activity;
         PowerMenuItemData toolItem = (PowerMenuItemData)item;
         Objects.requireNonNull(toolActivity);
         Objects.requireNonNull(toolActivity.uiState);
         // The menu is dismissed before acting, so it closes even when the tag is unknown.
         toolActivity.powerMenu.dismiss();
         String toolName = toolItem.tag;
         Objects.requireNonNull(toolName);
         switch(toolName) {
         case "color_picker":
            action = 0;
            break;
         case "eraser":
            action = 1;
            break;
         case "zoom":
            action = 2;
            break;
         case "drawing":
            break;
         default:
            action = -1;
         }

         switch(action) {
         case 0:
            toolActivity.surfaceView.toolController.selectColorPickerMode();
            return;
         case 1:
            toolActivity.surfaceView.toolController.selectEraserMode();
            return;
         case 2:
            toolActivity.surfaceView.toolController.selectZoomMode();
            return;
         case 3:
            toolActivity.surfaceView.toolController.selectDrawingMode();
            return;
         default:
            return;
         }
      case 7:
         // Quality menu: the item position is the quality index.
         MainActivity qualityActivity = this.activity;
         Objects.requireNonNull(qualityActivity.uiState);
         // Choosing the quality that is already stored only closes the menu and skips the rescale.
         if(qualityActivity.surfaceView.prefs.getInt("quality_index", 0) != position) {
            // The menu position is used directly as an index, so the menu order must match
            // CaptureConfig.qualityValues.
            float scale = CaptureConfig.qualityValues[position];
            MySurfaceView surfaceView = qualityActivity.surfaceView;
            // The tool mode is read before the rescale and dispatched again afterwards, so the
            // tool that was active before is reapplied.
            int previousMode = surfaceView.toolController.mode;
            surfaceView.prefs.edit().putInt("quality_index", position).apply();
            qualityActivity.surfaceView.applyScale(scale, false);
            qualityActivity.surfaceView.toolController.dispatchMode(previousMode);
         }

         qualityActivity.powerMenu.dismiss();
         return;
      default:
         MainActivity fileActivity = this.activity;
         PowerMenuItemData fileItem = (PowerMenuItemData)item;
         Objects.requireNonNull(fileActivity);
         Objects.requireNonNull(fileActivity.uiState);
         fileActivity.powerMenu.dismiss();
         String actionName = fileItem.tag;
         Objects.requireNonNull(actionName);
         switch(actionName) {
         case "upload":
            action = 0;
            break;
         case "save":
            action = 1;
            break;
         case "share":
            action = 2;
            break;
         case "capture":
            break;
         default:
            action = -1;
         }

         MainActionHandler nextHandler;
         int messageId;
         switch(action) {
         case 0:
            fileActivity.openDocumentLauncher.launch("image/*");
            return;
         case 1:
            // With no source bitmap in the scene, saving goes through a dialog with a mode 9
            // handler that later calls checkStoragePermissionAndSave. Otherwise asJPEG is set and
            // saving starts at once.
            if(MySurfaceView.scene.sourceBitmap == null) {
               nextHandler = new MainActionHandler(fileActivity, 9);
               messageId = 2131820740;
               break;
            }

            fileActivity.asJPEG = Boolean.TRUE;
            fileActivity.checkStoragePermissionAndSave();
            return;
         case 2:
            // Sharing always goes through the dialog. Its mode 10 handler reaches the permission
            // check in the default branch of onComplete.
            nextHandler = new MainActionHandler(fileActivity, 10);
            messageId = 2131820748;
            break;
         case 3:
            fileActivity.openCamera();
            return;
         default:
            return;
         }

         // Only a save without a source bitmap and a share reach this line; every other action has
         // already returned.
         fileActivity.showSaveDialog(nextHandler, messageId);
      }
   }

   @Override
   public void onActivityResult(Object result) {
      // The result is a Boolean in modes 0 to 3, either a permission grant or a capture outcome,
      // and a Uri otherwise, so the launcher must be registered with a matching mode.
      switch(this.mode) {
      case 0:
         MainActivity saveActivity = this.activity;
         Boolean saveGranted = (Boolean)result;
         Objects.requireNonNull(saveActivity);
         if(saveGranted.booleanValue()) {
            // Reads the output format that was stored on the activity before the permission
            // request was launched.
            saveActivity.saveImage(true, saveActivity.asJPEG);
            return;
         }

         saveActivity.toastResource(2131820632);
         return;
      case 1:
         MainActivity storageActivity = this.activity;
         Boolean storageGranted = (Boolean)result;
         Objects.requireNonNull(storageActivity);
         if(storageGranted.booleanValue()) {
            storageActivity.shareImage(storageActivity.asJPEG);
            return;
         }

         storageActivity.toastResource(2131820633);
         return;
      case 2:
         MainActivity captureActivity = this.activity;
         Boolean captureSucceeded = (Boolean)result;
         Objects.requireNonNull(captureActivity);
         if(captureSucceeded.booleanValue()) {
            // The image loads only if the capture file's Uri was stored in the private
            // capture_file preferences before the camera ran. An empty string skips loading.
            String fileUri = captureActivity.getSharedPreferences("capture_file", Context.MODE_PRIVATE).getString("file_uri", "");
            if(!fileUri.isEmpty()) {
               captureActivity.loadImageFromUri(Uri.parse(fileUri));
               return;
            }
         }
         // A failed capture or a missing Uri ends here with no message to the user.
         break;
      case 3:
         MainActivity cameraActivity = this.activity;
         Boolean cameraGranted = (Boolean)result;
         Objects.requireNonNull(cameraActivity);
         if(cameraGranted.booleanValue()) {
            cameraActivity.openCamera();
            return;
         }

         cameraActivity.toastResource(2131820631);
         return;
      default:
         this.activity.loadImageFromUri((Uri)result);
      }

   }

   @Override
   public void onComplete() {
      switch(this.mode) {
      case 5:
         // Shows the colour picker popup.
         MainActivity popupActivity = this.activity;
         // The popup is built only while the activity is neither finishing nor destroyed;
         // otherwise onComplete does nothing.
         if(!popupActivity.isFinishing() && !popupActivity.isDestroyed()) {
            Size screenSize = popupActivity.getScreenSize();
            View contentView = ((LayoutInflater)popupActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_color_picker, popupActivity.getRootViewGroup(), false);
            // EXACTLY on its own is the spec of size 0.
            contentView.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            PopupWindow popupWindow;
            // In portrait the popup is 80% of the screen width with wrap-content height, so a
            // 1080px-wide screen gives 864px. In landscape it wraps its width
            // and takes 90% of the height.
            if(popupActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
               popupWindow = new PopupWindow(contentView, (int)(screenSize.getWidth() * 0.8D), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
               popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(screenSize.getHeight() * 0.9D));
            }

            // The popup is kept on the activity so that ViewClickHandler type 0 can later dismiss
            // it through this field.
            popupActivity.popupWindow = popupWindow;
            ColorPickerView colorPickerView = popupWindow.getContentView().findViewById(R.id.brush_size_shape);
            AlphaSlideBar alphaSlideBar = popupActivity.popupWindow.getContentView().findViewById(R.id.ad_load_status);
            BrightnessSlideBar brightnessSlideBar = popupActivity.popupWindow.getContentView().findViewById(R.id.asConfigured);
            // The picker and each slider are linked both ways when attached. A slider takes the
            // picker's preference name only if it has one.
            colorPickerView.attachAlphaSlider(alphaSlideBar);
            if(colorPickerView.getPreferenceName() != null) {
               alphaSlideBar.setPreferenceName(colorPickerView.getPreferenceName());
            }

            colorPickerView.attachBrightnessSlider(brightnessSlideBar);
            if(colorPickerView.getPreferenceName() != null) {
               brightnessSlideBar.setPreferenceName(colorPickerView.getPreferenceName());
            }

            colorPickerView.setColorListener(ColorListener.INSTANCE);
            // The picker starts at the colour stored under "color", or 0 when none is stored.
            colorPickerView.setInitialColor(popupActivity.surfaceView.prefs.getInt("color", 0));
            popupActivity.popupWindow.getContentView().setClipToOutline(true);
            popupActivity.popupWindow.setOutsideTouchable(true);
            // One button closes the popup through ViewClickHandler, and the other is given the
            // picker view through ActionClickListener.
            popupActivity.popupWindow.getContentView().findViewById(R.id.klevin_bar_loading).setOnClickListener(new ViewClickHandler(popupActivity));
            popupActivity.popupWindow.getContentView().findViewById(com.fenlelix.waterpaint.R.id.ksad_no_title_common_negative_btn).setOnClickListener(new ActionClickListener(popupActivity, colorPickerView));
            popupActivity.popupWindow.setAnimationStyle(2131886857);

            try {
               // A BadTokenException is logged instead of thrown, and the
               // touch interceptor is still attached afterward.
               popupActivity.popupWindow.showAtLocation(popupActivity.getRootViewGroup(), Gravity.CENTER, 0, 0);
            } catch (WindowManager.BadTokenException e) {
               e.printStackTrace();
            }

            PopupWindow shownWindow = popupActivity.popupWindow;
            // The interceptor is attached to the window stored on the activity, after
            // showAtLocation has been tried.
            shownWindow.setTouchInterceptor(new PopupDismissTouchListener(popupActivity, shownWindow, R.id.brightnessSlideBar));
            return;
         }

         return;
      case 9:
         // Reached from the dialog handler created when the user saves without a source bitmap.
         this.activity.checkStoragePermissionAndSave();
         return;
      default:
         // Below Android 10 writing to shared storage needs the permission first.
         MainActivity permissionActivity = this.activity;
         // On Android 10 and later, or when the permission is already granted, sharing starts at
         // once. Otherwise the request goes out through readStorageLauncher and nothing is shared
         // here.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(permissionActivity.getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionActivity.readStorageLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
         }

         permissionActivity.shareImage(permissionActivity.asJPEG);
      }

   }
}
