/*
 * Builds a repeating linear gradient for a ShapeDrawable each time the shape is resized.
 */
package ui;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.fenlelix.waterpaint.helpers.QuickColorView;

public class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    public final boolean vertical; //vertical or horizontal
    public final int[] colors;
    public final float[] positions;

    public GradientShaderFactory(QuickColorView v, boolean vertical, int[] colors, float[] positions) {
        this.vertical = vertical;
        // The arrays are kept by reference, so later changes to them affect the next resize.
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    public Shader resize(int i, int i1) {
        // The arguments are width and height. A vertical gradient runs from the bottom edge (0,
        // height) up to (0, 0). A horizontal one runs from (0, 0) to (width, 0).
        return new LinearGradient(0, vertical ? i1 : 0, vertical ? 0 : i, 0, colors, positions, Shader.TileMode.REPEAT);
    }
}
