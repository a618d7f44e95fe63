/*
 * Closes the style picker's popup on a touch outside it. It also records in the activity's resumed
 * flag whether that touch landed on the bottom bar.
 */
package ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.callbacks.StylePickerActivity;

public class PopupDismissTouchListener implements View.OnTouchListener {

    public PopupWindow popupWindow;
    public StylePickerActivity act;
    public int bottomBarId;

    public PopupDismissTouchListener(StylePickerActivity act, PopupWindow popup, int bottomBarMenuId) {
        popupWindow = popup;
        this.act = act;
        this.bottomBarId = bottomBarMenuId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE is only delivered when the popup is set to watch outside touches. All
        // other events return false and pass on.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            Rect r = new Rect();
            View bottomBar = act.findViewById(bottomBarId);
            if (bottomBar != null) {
                // The bar's local drawing rect is moved into the root view group's coordinates. It
                // is then tested against the touch's raw coordinates.
                bottomBar.getDrawingRect(r);
                act.getRootViewGroup().offsetDescendantRectToMyCoords(bottomBar, r);
                act.resumed = r.contains((int) event.getRawX(), (int) event.getRawY());
            }
            // The outside touch is consumed even when no bottom bar is found, and in that case
            // resumed keeps its old value.
            return true;
        } else
            return false;
    }

}
