/*
 * Owns the offscreen painting: an ARGB bitmap, a canvas on it, and contentRect, the window of the
 * bitmap that is shown, stored relative to the bitmap's center. allocateBuffers must run first,
 * because it creates the bitmap and, through updateLayout, the canvas, centerPoint and contentRect
 * that the other methods read. zoom and pan move contentRect, clampBounds keeps it inside the
 * bitmap, and drawTo blits that window onto a view canvas. pushUndo fills history and undo pops
 * the newest entry, reversing any display rotation since that entry was taken.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import app.capture.BoundedDeque;
import app.capture.SnapshotData;
import app.capture.SnapshotTask;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;
import com.fenlelix.waterpaint.WaterPaint;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class PaintRenderer {
    /**
     * Undo entries, newest first: pushUndo adds with addFirst, and undo reads getFirst then calls
     * removeFirst.
     */
    public BoundedDeque<SnapshotData> history;
    public Bitmap backgroundBitmap;//bitmap that contains the background (same size than the painting)
    public Bitmap bitmap, sourceBitmap, alphaMask;//bitmap contains the current painting
    public Canvas bitmapCanvas;//canvas drawing on bitmap

    public RectF contentRect;//bounds of the image painting, relative to centerPoint
    public PointF centerPoint;//center of bitmap (centered origin)
    public Paint borderPaint;
    public Paint dashPaint;
    public Paint fillPaint, drawPaint;
    public Drawable backgroundDrawable;
    /**
     * Created with count 0, so awaiting it returns at once until another latch replaces it.
     */
    public CountDownLatch latch;
    public AtomicInteger saveCount;//number of times the surfaceView has been saved in a independent thread
    public long lastSaveTime;//time of the last save in independent thread (does not make a save in every step)
    public int rotationQuarters;//multiples of 90 degrees (rotated)
    public int state;
    public boolean busy = false;
    public final float strokeWidth;
    public int pageId;//resource id of the colouring page on the scene
    public boolean inverted;//the colouring page is shown inverted (white lines)

    public PaintRenderer() {
        history = new BoundedDeque<>();
        latch = new CountDownLatch(0);
        saveCount = new AtomicInteger(0);
        lastSaveTime = 0;
        state = 0;
        strokeWidth = WaterPaint.dpToPx(3);
        //paint to draw them
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(Color.BLUE);
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(Color.BLACK);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        drawPaint = new Paint();
        //overwrites the color, without mixing it
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Sizes a new blank bitmap. It uses the loaded source picture's size if there is one;
     * otherwise it builds a 3:4 (portrait) or 4:3 (landscape) rectangle that covers the whole
     * view.
     */
    public void allocateBuffers(MySurfaceView view) {
        int width, height;
        if (sourceBitmap == null) {
            Point wh = view.getWH();
            int w = wh.x;
            int h = wh.y;
            float aspectRatio;
            if (w < h) aspectRatio = 3f / 4f;
            else aspectRatio = 4f / 3f;
            Pair<Integer, Integer> dim;
            // Example: a 1080x1920 view gives newHeight 1440 > 1080, so the bitmap is 1440x1920. A
            // 1920x1080 view gives 1440 < 1920, so it is 1920x1440.
            float newHeight = h * aspectRatio;//width that keeps aspectRatio at screen height
            if (newHeight > w) {//keep height=screen height
                dim = new Pair<>(Math.round(newHeight), h);
            } else {//keep width=screen width
                dim = new Pair<>(w, Math.round(w / aspectRatio));
            }
            width = dim.first;
            height = dim.second;
        } else {
            width = sourceBitmap.getWidth();
            height = sourceBitmap.getHeight();
        }
        // Replaces the painting with an empty bitmap; updateLayout then rebuilds the canvas and
        // window for it.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        updateLayout(view);
    }

    /**
     * Needs the bitmap to be allocated. A bitmap drawable is tiled into a background of the
     * painting's size. A colour drawable only sets fillPaint and drops any tiled background. Other
     * drawable types are just stored.
     */
    public void setBackground(Drawable bg) {
        backgroundDrawable = bg;
        if (bg instanceof BitmapDrawable) {
            backgroundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            //paint to create the shader repeating the bg screen texture
            Paint bgPaint = new Paint();
            bgPaint.setShader(new BitmapShader(((BitmapDrawable) bg).getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            Canvas backgroundCanvas = new Canvas(backgroundBitmap);
            backgroundCanvas.drawRect(backgroundCanvas.getClipBounds(), bgPaint);
        } else if (bg instanceof ColorDrawable) {
            fillPaint.setColor(((ColorDrawable) bg).getColor());
            backgroundBitmap = null;
        }
    }

    /**
     * Scales img to the window's size and draws it at the window's top-left corner in bitmap
     * pixels. The SRC mode replaces pixels, transparency included, instead of blending.
     */
    public void drawImage(Bitmap img) {
        int width = Math.round(contentRect.width());
        int height = Math.round(contentRect.height());
        int x = Math.round(centerPoint.x + contentRect.left);   //top-left corner of the paint
        int y = Math.round(centerPoint.y + contentRect.top);  //top-left corner of the paint
        Bitmap scaled = Bitmap.createScaledBitmap(img, width, height, false);
        bitmapCanvas.drawBitmap(scaled, x, y, drawPaint);
    }

    /**
     * Each call scales by at most 10% either way, around the window's own center, before
     * clampBounds limits the size and position.
     */
    public void zoom(float scaleX) {
        if (scaleX <= 0.9f) scaleX = 0.9f;
        if (scaleX >= 1.1f) scaleX = 1.1f;
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleX, contentRect.centerX(), contentRect.centerY());
        m.mapRect(contentRect);
        clampBounds();
    }

    /**
     * Stretches the visible window over the whole canvas clip. Clearing first keeps transparent
     * areas of the painting from showing the previous frame.
     */
    public void drawTo(Canvas canvas) {
        Rect bounds = visibleRect(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//clear canvas
        canvas.drawBitmap(bitmap, bounds, canvas.getClipBounds(), null);
    }

    /**
     * Distances are fractions of the window size, capped at 0.1 per call.
     */
    public void pan(float distanceX, float distanceY) {
        if (distanceX <= -0.1f) distanceX = -0.1f;
        if (distanceX >= 0.1f) distanceX = 0.1f;
        if (distanceY <= -0.1f) distanceY = -0.1f;
        if (distanceY >= 0.1f) distanceY = 0.1f;

        // A direction is ignored once that window edge already touches the matching bitmap edge.
        if (distanceX > 0 && contentRect.right >= centerPoint.x) distanceX = 0;
        else if (distanceX < 0 && contentRect.left <= -centerPoint.x) distanceX = 0;

        if (distanceY > 0 && contentRect.bottom >= centerPoint.y) distanceY = 0;
        else if (distanceY < 0 && contentRect.top <= -centerPoint.y) distanceY = 0;

        // Example: a 1080-wide window moved by 0.05 shifts 54 pixels.
        distanceX *= contentRect.width();
        distanceY *= contentRect.height();
        Matrix matrix = new Matrix();
        matrix.setTranslate(distanceX, distanceY);
        matrix.mapRect(contentRect);
        clampBounds();
    }

    /**
     * Hands a read-only copy of the surface and a copy of the current window to a SnapshotTask
     * thread. Calls within 2 seconds of the last accepted one are dropped, not queued.
     */
    public void saveSnapshot(Bitmap surfaceBitmap) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastSaveTime > 2000) {//save it at most every 2 seconds
            lastSaveTime = System.currentTimeMillis();
            Bitmap clone = surfaceBitmap.copy(surfaceBitmap.getConfig(), false);
            RectF bounds = new RectF(contentRect);
            // Counted before the thread starts, so saveCount already includes a save that is still
            // running.
            saveCount.incrementAndGet();//increase save counter
            new Thread(new SnapshotTask(this, clone, bounds)).start();
        }
    }

    /**
     * Fits the window to the view's aspect ratio, centered inside the bitmap. The aspect ratio is
     * 1 while the view has no height.
     */
    public final void updateLayout(MySurfaceView view) {
        float aspectRatio = 1f;//view aspect ratio(width/height)
        if (view.getHeight() > 0) {
            aspectRatio = view.getWidth() / (float) view.getHeight();
        }
        bitmapCanvas = new Canvas(bitmap);
        centerPoint = new PointF(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        float marginx = 0;
        float marginy = 0;//the margins are used to make the contentRect smaller than canvas size
        // Example: a 1440x1920 bitmap and a 1080x1920 view give aspect 0.5625, marginx
        // (1440-1080)/2 = 180, and contentRect (-540, -960, 540, 960).
        if (bitmap.getWidth() > bitmap.getHeight() * aspectRatio) {
            marginx = (bitmap.getWidth() - bitmap.getHeight() * aspectRatio) / 2;
        } else {
            marginy = (bitmap.getHeight() - bitmap.getWidth() / aspectRatio) / 2;
        }
        contentRect = new RectF(-centerPoint.x + marginx, -centerPoint.y + marginy, centerPoint.x - marginx, centerPoint.y - marginy);
        // The view's context must be a MainActivity. The current rotation becomes the reference
        // that undo compares against.
        rotationQuarters = ((MainActivity) view.getContext()).getDisplayRotation();
        //if size of background has changed:
        if (backgroundBitmap != null && (backgroundBitmap.getWidth() != bitmap.getWidth() || backgroundBitmap.getHeight() != bitmap.getHeight())) {
            setBackground(backgroundDrawable);
        }
        // A loaded source picture is rescaled, with filtering, to the new bitmap size.
        if (sourceBitmap != null && (sourceBitmap.getWidth() != bitmap.getWidth() || sourceBitmap.getHeight() != bitmap.getHeight())) {
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }
    }

    /**
     * Forces the window to lie between a quarter of the bitmap's smaller side and the full bitmap
     * size, scaling uniformly so the aspect ratio holds. It then shifts the window, without
     * resizing it, until it lies inside the bitmap. Example: for a 1440x1920 bitmap the minimum
     * side is 360.
     */
    public void clampBounds() {
        float originalImageSize = Math.min((float) bitmap.getWidth() / 4, (float) bitmap.getHeight() / 4);
        if (contentRect.width() > centerPoint.x * 2) {//not wider than the bitmap
            scaleRect(centerPoint.x * 2 / contentRect.width());
        }
        if (contentRect.height() > centerPoint.y * 2) {//not higher than the bitmap
            scaleRect(centerPoint.y * 2 / contentRect.height());
        }
        if (contentRect.width() < originalImageSize) {
            scaleRect(originalImageSize / contentRect.width());
        }
        if (contentRect.height() < originalImageSize) {
            scaleRect(originalImageSize / contentRect.height());
        }
        //translate:
        if (contentRect.left < -centerPoint.x) {
            // Shifts both edges by the overshoot, so the width stays the same.
            contentRect.right += -centerPoint.x - contentRect.left;
            contentRect.left = -centerPoint.x;
        }
        if (contentRect.right > centerPoint.x) {
            contentRect.left -= contentRect.right - centerPoint.x;
            contentRect.right = centerPoint.x;
        }
        if (contentRect.top < -centerPoint.y) {
            contentRect.bottom += -centerPoint.y - contentRect.top;
            contentRect.top = -centerPoint.y;
        }
        if (contentRect.bottom > centerPoint.y) {
            contentRect.top -= contentRect.bottom - centerPoint.y;
            contentRect.bottom = centerPoint.y;
        }
    }

    /**
     * Converts the window to bitmap pixels, rounding and clipping to the image bounds.
     */
    public Rect visibleRect(Bitmap img) {
        Rect toDraw = new Rect();
        toDraw.left = Math.max(Math.round(centerPoint.x + contentRect.left), 0);
        toDraw.top = Math.max(Math.round(centerPoint.y + contentRect.top), 0);
        toDraw.right = Math.min(Math.round(centerPoint.x + contentRect.right), img.getWidth());
        toDraw.bottom = Math.min(Math.round(centerPoint.y + contentRect.bottom), img.getHeight());
        return toDraw;
    }

    /**
     * PaintThread calls this when resetRequested is set. It first rotates the background, source
     * and mask by the rotation change since the last layout.
     */
    public synchronized void undo(MySurfaceView view) {
        int currentRotationQuarters = ((MainActivity) view.getContext()).getDisplayRotation();
        backgroundBitmap = rotateBitmap(backgroundBitmap, null, rotationQuarters - currentRotationQuarters);
        sourceBitmap = rotateBitmap(sourceBitmap, null, rotationQuarters - currentRotationQuarters);
        alphaMask = rotateBitmap(alphaMask, null, rotationQuarters - currentRotationQuarters);
        // With no history left, undo yields a fresh blank painting.
        if (history.size() == 0) {
            allocateBuffers(view);
        } else {
            SnapshotData snapshot = history.getFirst();
            Integer snapshotRotation = snapshot.rotationQuarters;
            RectF snapshotBounds = snapshot.bounds;
            Bitmap snapshotBitmap = snapshot.bitmap;
            // A snapshot may hold only encoded PNG bytes. These are decoded into a mutable bitmap
            // so that later drawing can modify it.
            if (snapshotBitmap == null) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inMutable = true;
                snapshotBitmap = BitmapFactory.decodeByteArray(snapshot.pngBytes.toByteArray(), 0, snapshot.pngBytes.size(), bitmapOptions);
            }
            if (snapshotBitmap != null)
                snapshotBitmap = rotateBitmap(snapshotBitmap, snapshotBounds, snapshotRotation - currentRotationQuarters);
            // Null bounds mark a full-bitmap snapshot, as pushUndo produces, which replaces the
            // bitmap outright. Otherwise the saved window is restored and the image is drawn back
            // into it.
            if (snapshotBounds == null && snapshotBitmap != null) {
                bitmap = snapshotBitmap;
                updateLayout(view);
            } else {
                contentRect = snapshotBounds;
                drawImage(snapshotBitmap);
            }
            history.removeFirst();
        }
        rotationQuarters = currentRotationQuarters;
    }

    /**
     * Rotates about the origin, which is the bitmap center for contentRect-style bounds. Example:
     * one quarter turn maps (-540, -960, 540, 960) to (-960, -540, 960, 540). Returns bmp itself
     * for 0 quarters and null for a null bitmap.
     */
    public Bitmap rotateBitmap(Bitmap bmp, RectF newBounds, int rotateQuarters) {
        if (rotateQuarters == 0) return bmp;
        Matrix m = new Matrix();
        m.postRotate(90f * rotateQuarters);
        if (newBounds != null) m.mapRect(newBounds);
        if (bmp != null)
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        else return null;
    }

    public void pushUndo() {
        // A mutable full copy with null bounds, so undoing replaces the whole bitmap; the snapshot
        // keeps the rotation it was taken at.
        history.addFirst(new SnapshotData(bitmap.copy(bitmap.getConfig(), true), null, rotationQuarters, false));
    }

    /**
     * Unlike saveSnapshot, there is no 2-second throttle and no window: the whole painting is
     * copied and passed with null bounds.
     */
    public void saveAsync() {
        Bitmap clone = bitmap.copy(bitmap.getConfig(), false);
        saveCount.incrementAndGet();//increase save counter
        new Thread(new SnapshotTask(this, clone, null)).start();
    }

    /**
     * Uniform scale around the window's center; clampBounds uses it to resize without moving the
     * center.
     */
    public void scaleRect(float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, contentRect.centerX(), contentRect.centerY());
        m.mapRect(contentRect);
    }

    /** Erases the painting; saveSnapshot beforehand keeps it undoable. */
    public void clearLayers() {
        // Only the painting bitmap is cleared; the background and the history are kept.
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    /** Fits the shown window to the view again, as for a new picture. */
    public void resetFor(MySurfaceView view) {
        updateLayout(view);
    }

    /** The logo is a stroke like any other, so it starts with a snapshot. */
    public void startLogo(Bitmap surfaceBitmap) {
        // saveSnapshot's 2-second throttle still applies, so a logo started right after another
        // save adds no snapshot.
        saveSnapshot(surfaceBitmap);
    }

}
