/*
 * Draws a filled, anti-aliased triangle inside its bounds. For each direction the base runs along
 * one edge and the tip sits at the centre of the opposite edge. Alpha and colour filter go
 * straight to the paint.
 */
package tooltip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A triangle of one colour pointing left (0), up (1), right (2) or down (3). */
public class ArrowDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int direction;

    public ArrowDrawable(int color, int direction) {
        paint.setColor(color);
        this.direction = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        // Any direction other than 0, 1 or 2, including 3, takes the default and points down.
        switch (direction) {
            case 0:
                // Left: the base is the right edge and the tip is the centre of the left edge.
                path.moveTo(b.right, b.top); path.lineTo(b.right, b.bottom); path.lineTo(b.left, b.centerY());
                break;
            case 1:
                path.moveTo(b.left, b.bottom); path.lineTo(b.right, b.bottom); path.lineTo(b.centerX(), b.top);
                break;
            case 2:
                path.moveTo(b.left, b.top); path.lineTo(b.left, b.bottom); path.lineTo(b.right, b.centerY());
                break;
            default:
                path.moveTo(b.left, b.top); path.lineTo(b.right, b.top); path.lineTo(b.centerX(), b.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the triangle stay undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
