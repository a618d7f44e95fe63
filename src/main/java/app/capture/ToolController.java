/*
 * Holds the current tool mode for a MainActivity and switches the painting surface between modes.
 * dispatchMode maps an id through AccessMapper.ordinal to one of five methods. Each select method
 * returns early when its mode is already set and acts only when surfaceView.kernelAddress is
 * non-zero. It then sets mode, changes the ksad_interstitial_count_down button background, and
 * either stops painting and resets the field (zoom, eraser) or starts rendering (drawing, colour
 * picker). resetMode sets mode 1 and stops the paint thread with no such checks.
 */
package app.capture;

import android.widget.ImageButton;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;

import mapping.AccessMapper;

public class ToolController {

    public MainActivity activity;
    // 1 none, 2 drawing, 3 colour picker, 4 eraser, 5 zoom
    public int mode;

    public ToolController(MainActivity activity) {
        this.activity = activity;
        mode = 1;
    }

    /**
     * An ordinal outside 0 to 4 matches no case, so the mode stays as it was.
     */
    public void dispatchMode(final int id) {
        switch (AccessMapper.ordinal(id)) {
            case 0:
                resetMode();
                break;
            case 1:
                selectDrawingMode();
                break;
            case 2:
                selectColorPickerMode();
                break;
            case 3:
                selectEraserMode();
                break;
            case 4:
                selectZoomMode();
                break;
        }
    }

    /**
     * Zoom also needs a surface bitmap, since after the reset it draws that bitmap into the static
     * MySurfaceView.scene.
     */
    public void selectZoomMode() {
        if (mode == 5 || activity.surfaceView.getSurfaceBitmap() == null)
            return;
        // With a zero kernelAddress nothing changes: mode, button and surface stay as they were.
        if (activity.surfaceView.kernelAddress != 0) {
            mode = 5;
            final ImageButton button = activity.findViewById(com.fenlelix.waterpaint.R.id.ksad_interstitial_count_down);
            button.setBackgroundResource(R.drawable.ic_capture);
            // The paint thread is stopped and waited for first, so resetVectorField and smoothMass
            // do not run on the kernel while that thread is still painting.
            if (activity.surfaceView.paintThread != null) {
                activity.surfaceView.paintThread.stopAndWait();
            }
            activity.surfaceView.resetVectorField(activity.surfaceView.kernelAddress);
            // smoothMass gets the "init_mass" preference, or 0 when it is unset, and a factor of
            // 1.
            activity.surfaceView.smoothMass(activity.surfaceView.kernelAddress,
                activity.surfaceView.prefs.getFloat("init_mass", 0.0F),
                1.0F);
            MySurfaceView.scene.drawImage(activity.surfaceView.getSurfaceBitmap());
        }
    }

    /**
     * Resets like zoom mode but does not require a surface bitmap or update the scene.
     */
    public void selectEraserMode() {
        if (mode == 4)
            return;
        if (activity.surfaceView.kernelAddress != 0) {
            mode = 4;
            final ImageButton button = activity.findViewById(com.fenlelix.waterpaint.R.id.ksad_interstitial_count_down);
            button.setBackgroundResource(R.drawable.fruit_port_peach);
            if (activity.surfaceView.paintThread != null) {
                activity.surfaceView.paintThread.stopAndWait();
            }
            activity.surfaceView.resetVectorField(activity.surfaceView.kernelAddress);
            activity.surfaceView.smoothMass(activity.surfaceView.kernelAddress,
                activity.surfaceView.prefs.getFloat("init_mass", 0.0F),
                1.0F);
        }
    }

    /**
     * Drawing and colour picker modes restart rendering without resetting the field.
     */
    public void selectDrawingMode() {
        if (mode == 2)
            return;
        if (activity.surfaceView.kernelAddress != 0) {
            mode = 2;
            final ImageButton button = activity.findViewById(com.fenlelix.waterpaint.R.id.ksad_interstitial_count_down);
            button.setBackgroundResource(R.drawable.gdt_ic_gesture_hand);
            activity.surfaceView.startRendering();
        }
    }

    public void selectColorPickerMode() {
        if (mode == 3)
            return;
        if (activity.surfaceView.kernelAddress != 0) {
            mode = 3;
            final ImageButton button = activity.findViewById(com.fenlelix.waterpaint.R.id.ksad_interstitial_count_down);
            button.setBackgroundResource(R.drawable.gdt_ic_native_download);
            activity.surfaceView.startRendering();
        }
    }

    /**
     * Unlike the select methods, this runs even when kernelAddress is zero or mode is already 1.
     */
    public void resetMode() {
        mode = 1;
        if (activity.surfaceView.paintThread != null) {
            activity.surfaceView.paintThread.stopAndWait();
        }
    }

}
