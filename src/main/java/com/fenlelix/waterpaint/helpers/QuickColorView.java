/*
 * Shows the preset quick colors as a gradient strip and sets the paint color to whichever pixel is
 * touched. The constructor builds a PaintDrawable whose shader factory receives the quick_colors
 * array with evenly spaced offsets, and uses it as the background. onMeasure records the spec
 * sizes, and onLayout draws the same drawable into a bitmap of that size. onTouchEvent samples
 * that bitmap and writes the pixel to the "color" preference. Touches before the first layout with
 * a nonzero size change nothing but are still consumed.
 */
package com.fenlelix.waterpaint.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callbacks.AttrIds;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.R;

import ui.GradientShaderFactory;

public class QuickColorView extends View {
    public Bitmap cachedBitmap;
    public PaintDrawable swatchDrawable;
    public int measuredWidth;
    public int measuredHeight;

    public QuickColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean vertical = false;

        // リソースファイルから属性を読み込む
        if (attrs != null) {
            // The vertical flag is passed to GradientShaderFactory and defaults to false when the
            // attribute is missing or no attrs are given.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, AttrIds.verticalAttrs, 0, 0);
            vertical = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        // set palette for view
        final int[] colors = getResources().getIntArray(R.array.quick_colors);
        final float[] offsets = new float[colors.length];

        for (int i = 0; i < colors.length; i++) {
            // Offsets run evenly from 0 to 1. With 5 colors they are 0, 0.25, 0.5, 0.75 and 1.
            offsets[i] = i / (float) (colors.length - 1);

        }

        GradientShaderFactory gradientShaderFactory = new GradientShaderFactory(this, vertical, colors, offsets);

        swatchDrawable = new PaintDrawable();
        swatchDrawable.setShape(new RectShape());
        swatchDrawable.setShaderFactory(gradientShaderFactory);

        setBackground(swatchDrawable);
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Canvas canvas;

        // Render the gradient into a bitmap so touched pixels can be read back
        if (measuredWidth > 0 && measuredHeight > 0) {
            // A fresh bitmap is built on each layout pass from the sizes onMeasure stored,
            // replacing the previous one.
            cachedBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(cachedBitmap);
            swatchDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            swatchDrawable.draw(canvas);
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize returns the spec's size whatever its mode, so under AT_MOST this is the parent's
        // limit, not necessarily the final width.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (cachedBitmap != null) {
            MainActivity context = (MainActivity) getContext();
            context.surfaceView.stopRendering();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Move events can fall outside the view, and Bitmap.getPixel throws for coordinates
            // outside the bitmap, so those points are skipped.
            if (x >= 0 && x < cachedBitmap.getWidth() && y >= 0 && y < cachedBitmap.getHeight()) {
                context.surfaceView.prefs.edit().putInt("color", cachedBitmap.getPixel(x, y)).apply();
            }
        }

        // Returning true for every event, even before the bitmap exists, keeps the whole drag
        // delivered here, so the color follows the finger.
        return true;
    }
}
