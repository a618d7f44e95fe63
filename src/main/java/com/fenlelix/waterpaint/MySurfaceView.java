/*
 * Runs a finger-painting surface whose paint simulation lives in a native kernel, identified by
 * kernelAddress, and shows its output over an optional coloring page and background held by the
 * shared static scene. surfaceCreated calls applyScale, which builds an odd-sized kernel grid, a
 * Bitmap of the same size and a direct ByteBuffer with no memory of its own; that buffer is later
 * pointed at kernel image memory so pixels move between the Bitmap and the kernel. Touches either
 * pan and zoom the scene, erase, pick a color, or queue TouchSample objects for PaintThread.
 * Preference changes reach the kernel through the listener, and applyScale replays every
 * preference through it after creating a new kernel.
 */
package com.fenlelix.waterpaint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Timer;

import app.callbacks.PaintRenderer;
import app.callbacks.PaintThread;
import app.callbacks.PreferenceProfileStore;
import app.callbacks.TouchSample;

import app.capture.CaptureConfig;
import app.capture.ImageUtils;
import app.capture.ToolController;

import styles.PaintItem;

import mapping.AccessMapper;

import org.xmlpull.v1.XmlPullParserException;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public MainActivity activity;
    /**
     * Static, so the page, background, undo history and view transform survive when this view or
     * its surface is recreated.
     */
    public static PaintRenderer scene = new PaintRenderer();
    /**
     * Zero means no kernel exists; the copy, read and draw methods return early in that case.
     */
    public long kernelAddress = 0;
    public Bitmap bitmap = null;
    public Canvas canvas = null;
    public Rect dest_rect = new Rect();
    public ByteBuffer buffer = null;
    /**
     * Size of the kernel grid in kernel pixels, not view pixels; applyScale keeps both odd.
     */
    public int width = 0, height = 0;
    public ToolController toolController;
    /**
     * Last midpoint of a two-finger pan in view pixels; null means the next move only records a
     * start point.
     */
    public Float mouseX = null, mouseY = null;
    /**
     * Previous eraser position in kernel pixels, used to join consecutive circles with a filled
     * quad.
     */
    public Integer lastBrushX = null, lastBrushY = null;
    public PaintThread paintThread;
    public Timer timer;
    public boolean timerRunning = false;
    public ScaleGestureDetector mScaleDetector;
    public ConstraintLayout overlayLayout;
    public float pixelScale = 0;
    public boolean ignoreInput = false;
    public boolean overlayShown = false;
    public android.graphics.Paint borderPaint = new android.graphics.Paint();
    public android.graphics.Paint brushPaint = new android.graphics.Paint();
    public SharedPreferences prefs;
    /**
     * Forwards preference changes to the kernel and the activity's icons; applyScale also calls it
     * once per stored key to push all settings into a freshly created kernel.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("vf_fun"))
                setVFFunction(kernelAddress, prefs.getInt(key, -1));
            if (key.equals("cc_fun"))
                setCCFunction(kernelAddress, prefs.getInt(key, -1));
            if (key.equals("color")) {
                int color = prefs.getInt("color", 0);
                activity.updateColorIcon(color);
                setColor(kernelAddress, color);
            } else if (key.equals("brush_radius"))
                activity.updateBrushIcon();
            else if (key.equals("quality_index"))
                activity.updateQualityIcon();
            // Every Float preference, brush_radius included, is also sent to the kernel as a named
            // property under its own key.
            if(prefs.getAll().get(key) instanceof Float) {
                float val = prefs.getFloat(key, 0);
                setProperty(kernelAddress, key, val);
            }
        }
    };
    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(context.getColor(R.color.mbridge_cpb_white));
        // Transparent color with SRC transfer mode makes brushPaint overwrite pixels with full
        // transparency, so it acts as an eraser on bitmap.
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        activity = (MainActivity)getContext();
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        toolController = new ToolController(activity);
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        // First run, recognized by the missing app_version key: writes a default profile and
        // defaults, choosing quality index 1 instead of 2 on pre-P devices that are not tablets.
        if (prefs.contains("app_version") == false) {
            int quality_index = 2;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !WaterPaint.isTablet())
                quality_index = 1;
            PaintItem preset = null;
            try {
                // If the style fails to load, preset stays null and that null is what gets saved
                // as the current profile.
                preset = activity.loadStyle(0);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
            PreferenceProfileStore.saveCurrentProfile(prefs, preset);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("app_version", 108);
            editor.putInt("quality_index", quality_index);
            editor.putInt("color", (int) activity.remoteConfig.getValue("first_color"));
            // The remote value is cast to int and then stored as a float, so the first brush
            // radius is always a whole number.
            editor.putFloat("brush_radius", (int) activity.remoteConfig.getValue("first_brush_size"));
            editor.apply();
        }
        // Registered after the defaults are written; the applyScale replay sends them to the
        // kernel regardless.
        prefs.registerOnSharedPreferenceChangeListener(listener);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().addCallback(this);
        setFocusable(true);
    }
    static {
        // Loaded in the static initializer so the library is present before any native method
        // below is called.
        System.loadLibrary("native-lib");
    }
    public native void MouseDraw(long layer_manager, int x, int y, long color, boolean draw);
    public native long GetImageAddress(long layer_manager, boolean is_drawing);
    public native void clearPath(long layer_manager);
    public native long createKernel(int width, int height, float scale);
    public native int step(long layer_manager);
    public native void smoothMass(long layer_manager, float blur, float friction);
    public native void setColor(long layer_manager, int color);
    public native void setVFFunction(long layer_manager, int vf_function);
    public native void setCCFunction(long layer_manager, int cc_function);
    public native void setProperty(long layer_manager, String name, float value);
    public native void resetVectorField(long layer_manager);
    /**
     * Does nothing unless the timer is running; otherwise drops queued touch samples, clears the
     * kernel path and reapplies the stored color.
     */
    public void stopRendering() {
        if(timer == null || timerRunning == false)
            return;
        timerRunning = false;
        timer.cancel();
        timer.purge();
        timer = null;
        paintThread.eventQueue.clear();
        clearPath(kernelAddress);
        setColor(kernelAddress, prefs.getInt("color", 0));
    }
    /**
     * Writes bitmap's pixels into both kernel images: i = 0 asks for the non-drawing image, i = 1
     * for the drawing image, then the vector field is reset.
     */
    public void copyBitmapToBuffer() {
        if(kernelAddress == 0)
            return;
        for(int i=0; i<=1; i++) {
            long address = GetImageAddress(kernelAddress, i != 0);
            // point the buffer at the kernel image
            try {
                // Overwrites Buffer's private address field so the same ByteBuffer object views
                // kernel memory without copying; if that fails the copy targets the buffer's own
                // storage instead.
                Field f = Buffer.class.getDeclaredField("address");
                f.setAccessible(true);
                f.setLong(buffer, address);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
            // Rewinding is needed because copyPixelsToBuffer starts at the current position and
            // advances it.
            buffer.rewind();
            bitmap.copyPixelsToBuffer(buffer);
        }
        resetVectorField(kernelAddress);
    }
    /**
     * Returns if a paint thread is still alive, so only one thread renders at a time; the kernel
     * must hold the current bitmap before the thread starts.
     */
    public void startRendering() {
        if (paintThread != null && paintThread.isAlive())
            return;
        copyBitmapToBuffer();
        // here pixel buffer is ready
        paintThread = new PaintThread(this);
        paintThread.running = true;
        paintThread.start();
    }
    public void applyScale(float scale, boolean keepScene) {
        // Skips rebuilding when a kernel already exists and the scale is unchanged or below 1.
        if(kernelAddress != 0 && ( scale == pixelScale || scale < 1 ))
            return;
        toolController.resetMode();
        pixelScale = scale;
        Point wh = getWH();
        // Example: if getWH returns 720 x 1560 and scale is 2, width is 360, made 359, and height
        // is 780, made 779.
        width = Math.round(wh.x / pixelScale);
        if (width % 2 == 0)
            --width;
        height = Math.round(wh.y / pixelScale);
        if (height % 2 == 0)
            --height;
        // here width and height are odd
        buffer = ByteBuffer.allocateDirect(0);
        // the buffer only gets a capacity, its memory comes from the kernel
        try {
            Field f = Buffer.class.getDeclaredField("capacity");
            f.setAccessible(true);
            f.setInt(buffer, width * height * 4);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            // Fallback: a real buffer of the right size, so copies still have room even though the
            // address override may also fail.
            buffer = ByteBuffer.allocateDirect(width * height * 4);
        }
        buffer.clear();
        // The old kernel is released before a new one is made; the kernel scale is the screen
        // density divided by pixelScale.
        kernelAddress = deleteKernel(kernelAddress);
        kernelAddress = createKernel(width, height, MainActivity.densityDpi / pixelScale);
        if(activity.getIntent().hasExtra("color_page")) {
            scene.rotationQuarters = activity.getDisplayRotation();
            int pageNumber = activity.getIntent().getIntExtra("color_page", android.R.color.transparent);
            boolean inverted = activity.getIntent().getBooleanExtra("is_invert", false);
            // The extra is removed so later rebuilds, such as a quality change, reuse
            // scene.sourceBitmap instead of reloading the page.
            activity.getIntent().removeExtra("color_page");
            scene.inverted = inverted;
            Drawable drawable = AppCompatResources.getDrawable(WaterPaint.getContext(), pageNumber);
            if(!(drawable instanceof VectorDrawable) && !(drawable instanceof BitmapDrawable)) {
                scene.sourceBitmap = null;
            } else {
                int max = Math.max(wh.x, wh.y);
                int min = Math.min(wh.x, wh.y);
                // Uses the larger of the two ratios so the page covers the viewport on both axes;
                // for a 600 x 800 drawable and a 720 x 1560 viewport, 1560/800 = 1.95 beats
                // 720/600 = 1.2, giving a 1170 x 1560 bitmap.
                float coef = Math.max((float)max / Math.max(drawable.getMinimumWidth(), drawable.getMinimumHeight()),
                        (float)min / Math.min(drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                scene.sourceBitmap = Bitmap.createBitmap(Math.round(drawable.getMinimumWidth() * coef),
                        Math.round(drawable.getMinimumHeight() * coef), Bitmap.Config.ARGB_8888);
                Canvas pageCanvas = new Canvas(scene.sourceBitmap);
                drawable.setBounds(pageCanvas.getClipBounds());
                drawable.draw(pageCanvas);
                scene.sourceBitmap = ImageUtils.rotateBitmap(scene.sourceBitmap,
                        WaterPaint.getContext().getResources().getConfiguration().orientation);
                // The alpha mask is taken before the outlines are thickened below, so it keeps the
                // page's original shape.
                scene.alphaMask = scene.sourceBitmap.extractAlpha();
                // thicken the outlines and recolor the page
                Canvas outlineCanvas = new Canvas(scene.sourceBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                // Redraws the page's own alpha in black through a one-pixel SOLID blur, which
                // widens every outline by about a pixel.
                paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID));
                outlineCanvas.drawBitmap(scene.sourceBitmap.extractAlpha(), 0, 0, paint);
                paint.setMaskFilter(null);
                paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(CaptureConfig.outlineMatrix)));
                outlineCanvas.drawBitmap(scene.sourceBitmap, 0, 0, paint);
                if(scene.inverted) {
                    Bitmap source = scene.sourceBitmap;
                    Bitmap invertedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas invertCanvas = new Canvas(invertedBitmap);
                    Paint invertPaint = new Paint();
                    ColorMatrix grayscale = new ColorMatrix();
                    grayscale.setSaturation(0);
                    ColorMatrix invertMatrix = new ColorMatrix();
                    invertMatrix.set(CaptureConfig.invertMatrix);
                    // preConcat applies the grayscale step first and the invert matrix after it.
                    invertMatrix.preConcat(grayscale);
                    invertPaint.setColorFilter(new ColorMatrixColorFilter(invertMatrix));
                    invertCanvas.drawBitmap(source, 0, 0, invertPaint);
                    scene.sourceBitmap = invertedBitmap;
                }
                // Undo history is cleared only when a different page is loaded, so reopening the
                // same page keeps it.
                if(scene.pageId != pageNumber)
                    scene.history.clear();
            }
            scene.pageId = pageNumber;
        }
        if(scene.sourceBitmap == null) {
            activity.findViewById(R.id.ksad_activity_apk_info_webview_container).setVisibility(GONE);
        }
        // Restores the last saved scene state into this view before the new bitmap is drawn from
        // the scene.
        if(keepScene)
            scene.undo(this);
        // reset bitmap and canvas
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        scene.drawTo(canvas);
        // The background extra is consumed once; zero means none was passed.
        int bgPageNumber = activity.getIntent().getIntExtra("background", 0);
        activity.getIntent().removeExtra("background");
        if(bgPageNumber != 0)
            scene.setBackground(AppCompatResources.getDrawable(getContext(), bgPageNumber));
        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet())
            listener.onSharedPreferenceChanged(prefs, entry.getKey());
    }
    public native int deleteKernel(long layer_manager);
    public Point getWH() {
        int w = getWidth();
        int h = getHeight();
        // Scales the view size so its shorter side equals the remote viewport_min_dim; a 1080 x
        // 2340 view with a value of 720 gives 720 x 1560.
        float coef = ((float)activity.remoteConfig.getValue("viewport_min_dim")) / Math.min(w, h);
        return new Point(Math.round(w * coef), Math.round(h * coef));
    }
    public void get_image_from_kernel() {
        if(kernelAddress == 0)
            return;
        // Reads only the drawing image back into bitmap, the reverse direction of
        // copyBitmapToBuffer.
        long address = GetImageAddress(kernelAddress, true);

        // point the buffer at the kernel image
        try {
            Field f = Buffer.class.getDeclaredField("address");
            f.setAccessible(true);
            f.setLong(buffer, address);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // copy from buffer to the bitmap
        buffer.rewind();
        // Expects buffer's capacity to match bitmap's byte size, which applyScale sets up
        // together.
        bitmap.copyPixelsFromBuffer(buffer);
    }
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if(kernelAddress == 0)
            return;
        // Layers are drawn from back to front: fill, background, coloring page, then the kernel
        // bitmap stretched to the clip bounds.
        canvas.getClipBounds(dest_rect);
        canvas.drawPaint(scene.fillPaint);
        if(scene.backgroundBitmap != null) {
            Rect bgRect = scene.visibleRect(scene.backgroundBitmap);
            canvas.drawBitmap(scene.backgroundBitmap, bgRect, dest_rect, null);
        }
        if(scene.sourceBitmap != null) {
            Rect bgRect = scene.visibleRect(scene.sourceBitmap);
            canvas.drawBitmap(scene.sourceBitmap, bgRect, dest_rect, null);
        }
        if(bitmap != null)
            canvas.drawBitmap(bitmap, null, dest_rect, null);
        // In mode 5 a minimap is drawn: scene.bitmap shrunk to a quarter of the smaller size
        // ratio, with the visible area outlined inside it.
        if(toolController.mode == 5) {
            float size_ratio_w = (float)dest_rect.width() / scene.bitmap.getWidth();
            float size_ratio_h = (float)dest_rect.height() / scene.bitmap.getHeight();
            float scale = Math.min(size_ratio_w, size_ratio_h) * 0.25f;
            Bitmap indicator = Bitmap.createScaledBitmap(scene.bitmap, Math.round(scene.bitmap.getWidth() * scale),
                    Math.round(scene.bitmap.getHeight() * scale), true);
            Canvas indicatorCanvas = new Canvas(indicator);
            RectF viewRect = new RectF((scene.contentRect.left + scene.centerPoint.x) * scale,
                    (scene.contentRect.top + scene.centerPoint.y) * scale,
                    (scene.contentRect.right + scene.centerPoint.x) * scale,
                    (scene.contentRect.bottom + scene.centerPoint.y) * scale);
            indicatorCanvas.drawBitmap(bitmap, null, viewRect, scene.drawPaint);
            // Rectangles are inset by half the stroke width so their strokes stay fully inside the
            // rectangle and the bitmap.
            float inset = scene.strokeWidth / 2;
            indicatorCanvas.drawRect(new RectF(viewRect.left + inset, viewRect.top + inset,
                    viewRect.right - inset, viewRect.bottom - inset), scene.borderPaint);
            Rect bounds = indicatorCanvas.getClipBounds();
            indicatorCanvas.drawRect(new RectF(bounds.left + inset, bounds.top + inset,
                    bounds.right - inset, bounds.bottom - inset), scene.dashPaint);
            // the indicator goes to the top right corner
            dest_rect.bottom = dest_rect.top + indicator.getHeight();
            dest_rect.left = dest_rect.right - indicator.getWidth();
            canvas.drawRect(dest_rect, borderPaint);
            if(scene.sourceBitmap != null)
                canvas.drawBitmap(scene.sourceBitmap, null, dest_rect, null);

            canvas.drawBitmap(indicator, null, dest_rect, null);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event first stops any running timer before input is handled.
        stopRendering();
        if(ignoreInput == true || bitmap == null || paintThread == null)
            return true;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ((MainActivity)getContext()).brushSizeBar.setVisibility(View.INVISIBLE);
        }
        long elapsed = System.currentTimeMillis();
        // Maps view pixels to kernel pixels; with a 1080-wide view and width 359, a touch at x =
        // 540 gives 179.5, rounded to 180.
        int x = Math.round(event.getX() * width / getWidth());
        int y = Math.round(event.getY() * height / getHeight());
        boolean onDrawArea = true;
        // Points outside the grid are clamped to its edge and marked off-area, which ends a paint
        // stroke below.
        if(x < 0 || y < 0 || x >= width || y >= height) {
            onDrawArea = false;
            x = Math.min(Math.max(x, 0), width-1);
            y = Math.min(Math.max(y, 0), height-1);
        }
        // A new touch or more than two pointers resets the pan anchor so the view does not jump.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 2) {
            mouseX = null;
            mouseY = null;
        }
        if(event.getPointerCount() > 1)
            toolController.selectZoomMode();
        if(event.getPointerCount() <= 1 && toolController.mode == 5 && event.getAction() == MotionEvent.ACTION_DOWN)
            toolController.selectDrawingMode();
        // Dispatches on the ordinal that AccessMapper returns for the current tool mode.
        switch(AccessMapper.ordinal(toolController.mode)) {
            case 4:
                // Two-finger move pans by the midpoint's shift as a fraction of the view size,
                // then also feeds the scale detector for zoom.
                if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2 ) {
                    float x1 = (event.getX(0) + event.getX(1)) / 2;
                    float y1 = (event.getY(0) + event.getY(1)) / 2;
                    if(mouseX != null && mouseY != null) {
                        float dX = (mouseX - x1) / getWidth();
                        float dY = (mouseY - y1) / getHeight();
                        scene.pan(dX, dY);
                        scene.drawTo(canvas);
                        invalidate();
                    }
                    mouseX = x1;
                    mouseY = y1;
                }
                mScaleDetector.onTouchEvent(event);
                return true;
            case 3:
                float radius;
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A snapshot is saved at the start of each erase stroke so it can be undone.
                    scene.saveSnapshot(bitmap);
                    lastBrushX = x;
                    lastBrushY = y;
                }
                // Treats brush_radius as millimetres: dpi / 25.4 gives pixels per millimetre,
                // divided by pixelScale for kernel pixels; 2 mm at 480 dpi and scale 2 is about
                // 18.9.
                radius = prefs.getFloat("brush_radius", 2)
                * MainActivity.densityDpi / (this.pixelScale * 25.4f);
                Canvas canvas1 = new Canvas(bitmap);
                canvas1.drawCircle(x, y, radius, brushPaint);
                if(lastBrushX != null && lastBrushY != null) {
                    int dX = (x - lastBrushX);
                    int dY = (y - lastBrushY);
                    // Squared length is zero when the point did not move, which skips the quad and
                    // avoids dividing by zero.
                    int lens = (dX * dX + dY * dY);
                    if(lens > 0) {
                        float lensr = (float)Math.sqrt(lens);
                        Path path = new Path();
                        // Unit vector perpendicular to the movement; from (10,10) to (13,14), dX =
                        // 3, dY = 4, length 5, gives (0.8, -0.6), so the quad spans the circle's
                        // full width at both ends.
                        float px = (float)dY / lensr;
                        float py = (float)(-dX) / lensr;
                        path.moveTo(x + px * radius, y + py * radius);
                        path.lineTo(x - px * radius, y - py * radius);
                        path.lineTo(lastBrushX - px * radius, lastBrushY - py * radius);
                        path.lineTo(lastBrushX + px * radius, lastBrushY + py * radius);
                        path.lineTo(x + px * radius, y + py * radius);
                        canvas1.drawPath(path, brushPaint);
                    }
                }
                invalidate();
                lastBrushX = x;
                lastBrushY = y;
                return true;
            case 2:
                if(event.getAction() == MotionEvent.ACTION_UP)
                    toolController.selectDrawingMode();
                else {
                    int color = bitmap.getPixel(x, y);
                    // Saving the picked pixel's color triggers the listener, which sets the kernel
                    // color and updates the color icon.
                    prefs.edit().putInt("color", color).apply();
                }
                break;
            case 1:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new stroke clears the kernel path and saves a snapshot for undo first.
                    clearPath(kernelAddress);
                    scene.saveSnapshot(bitmap);
                }
                if(event.getAction() == MotionEvent.ACTION_UP ||
                        onDrawArea == false) {
                    // The true flag marks the sample that ends the stroke, sent on lift or when
                    // the finger leaves the grid.
                    paintThread.eventQueue.add(new TouchSample(x, y, elapsed, true));
                } else  if(event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN)
                    paintThread.eventQueue.add(new TouchSample(x, y, elapsed, false));
                break;
        }
        return true;
    }
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        final int quality = prefs.getInt("quality_index", 0);
        // The stored quality index selects the pixel scale; keepScene true restores the saved
        // scene onto the new bitmap.
        applyScale(CaptureConfig.qualityValues[quality], true);
        toolController.selectDrawingMode();
    }
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Waits for the paint thread first, then stores the bitmap in the scene and pushes an undo
        // entry, and only then releases the kernel.
        if(paintThread != null)
            paintThread.stopAndWait();
        scene.drawImage(bitmap);
        scene.pushUndo();
        kernelAddress = deleteKernel(kernelAddress);
        toolController.resetMode();
        stopRendering();
    }

    public Bitmap getSurfaceBitmap() {
        return bitmap;
    }

    public class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scene gets the inverse of the gesture factor, so spreading fingers gives a value
            // below 1; pinching in, above 1, dismisses this view's tooltip.
            float scale = 1.0f / detector.getScaleFactor();
            if(scale > 1)
            activity.tooltipManager.dismissById(getId());

            scene.zoom(scale);
            scene.drawTo(canvas);
            invalidate();
            return true;
        }

    }
}
