/*
 * Shows a rainbow swatch whose colors shift as the user drags sideways. A drag changes delta,
 * createColors turns delta into 30 colors from phase-shifted sine waves, and applyColors passes
 * the colors field to a new GradientShaderFactory on the swatch drawable.
 */
package com.fenlelix.waterpaint.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ui.GradientShaderFactory;

public class RainbowView extends QuickColorView {
    public float delta = 0;
    public int[] colors;
    public Float lastTouchX = null;

    static {
        RainbowView.class.toString();
    }

    public RainbowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据 delta 与位置来生成颜色。
     */
    public static int rainbowColor(float delta, float position) {
        // Each channel is (sin+1)*255/2. At delta 0 and position 0, this gives red 128, green 17
        // and blue 238. The angle is doubled, so position 1 gives the same color as position 0 and
        // the strip wraps around.
        double math2Pi = Math.PI * 2;
        double mathPi = Math.PI;
        double angle = mathPi * position;
        // 三个通道用相位错开的正弦波生成颜色。
        return Color.argb(255,
                (int) Math.round((Math.sin(angle * 2 + delta) + 1) * 255 / 2),
                (int) Math.round((Math.sin((delta * 0.9 + angle + math2Pi / 3) * 2) + 1) * 255 / 2),
                (int) Math.round((Math.sin((delta * 1.1 + angle + mathPi / 3) * 2) + 1) * 255 / 2)
        );
    }

    public final int[] createColors(Integer count) {
        int[] colors = new int[count];
        // 根据数量、Delta 生成彩虹的颜色。
        for (int i = 0; i < count; i++) {
            // Positions run from 0 to 1 inclusive, for example i/29 when count is 30, so the first
            // and last entries share one color.
            colors[i] = rainbowColor(delta, (float) i / (count - 1));
        }
        return colors;
    }

    /**
     * Shows colors in the swatch at the given offsets; null spreads them evenly.
     */
    public final void applyColors(float[] offsets) {
        // The orientation is carried over from the current factory, which must already be a
        // GradientShaderFactory. The colors field must be filled before this call.
        boolean vertical = ((GradientShaderFactory) swatchDrawable.getShaderFactory()).vertical;
        swatchDrawable.setShaderFactory(new GradientShaderFactory(this, vertical, colors, offsets));
        // Setting the shape again makes the drawable build its shader from the new factory.
        swatchDrawable.setShape(new RectShape());
    }

    public float getDelta() {
        return delta;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        double tempDelta = 0;
        // 水平移动以调节 Delta。
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (lastTouchX != null) {
                // Dragging 100 px to the right lowers delta by 0.5. A MOVE with no prior DOWN only
                // records the position.
                tempDelta = (event.getX() - lastTouchX) * -0.005;
            }
            lastTouchX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = null;
        }
        if (tempDelta != 0) {
            delta += tempDelta;
            colors = createColors(30);
            applyColors(null);
            invalidate();
        }
        return true;
    }
}
