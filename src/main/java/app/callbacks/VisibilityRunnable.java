/*
 * Shows or hides the paint view's overlay and keeps overlayShown matching it; visibility 0 shows
 * it and any other value hides it. As a Runnable it can be posted to the UI thread, where view
 * changes must happen.
 */
package app.callbacks;

import android.view.View;

public final class VisibilityRunnable implements Runnable {

  public final int visibility;
  public final PaintThread thread;

  public VisibilityRunnable(PaintThread thread, int visibility) {
    this.visibility = visibility;
    this.thread = thread;
  }

  @Override
  public final void run() {
    switch (visibility) {
      case 0:
        {
          thread.view.overlayLayout.setVisibility(View.VISIBLE);
          thread.view.overlayShown = true;
          break;
        }
      default:
        {
          thread.view.overlayLayout.setVisibility(View.INVISIBLE);
          thread.view.overlayShown = false;
        }
        break;
    }
  }
}
