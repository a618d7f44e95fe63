/*
 * Pushes a SnapshotData built from the bitmap and bounds onto the front of the renderer's history,
 * then decrements the renderer's saveCount.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.callbacks.PaintRenderer;

/** Stores a compressed snapshot in the renderer's history off the UI thread. */
public class SnapshotTask implements Runnable {
    public final PaintRenderer renderer;
    public final Bitmap bitmap;
    public final RectF bounds;

    public SnapshotTask(PaintRenderer renderer, Bitmap bitmap, RectF bounds) {
        this.renderer = renderer;
        this.bitmap = bitmap;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        // rotationQuarters is read when the task runs, not when it was created.
        renderer.history.addFirst(new SnapshotData(bitmap, bounds, renderer.rotationQuarters, true));
        renderer.saveCount.decrementAndGet();
    }
}
