/*
 * Drives the paint kernel directly through MySurfaceView's methods, each taking the handle
 * kernelAddress. white opens a canvas, resets the tool mode, fills the bitmap white, copies it
 * into the kernel's buffer and selects vector field 0. line sets a colour and draws from x0 to x1
 * on the middle row, and steps advances the kernel n times before copying its image back once.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;

/** The paint kernel through MySurfaceView's own calls, the paint thread stopped. */
public class KernelTest extends AppTest {
    MySurfaceView view;
    int y;

    MySurfaceView white() {
        view = canvas(0, 0).surfaceView;
        view.toolController.resetMode();
        view.bitmap.eraseColor(Color.WHITE);
        view.copyBitmapToBuffer();
        view.setVFFunction(view.kernelAddress, 0);
        y = view.height / 2;
        return view;
    }

    void line(int color, int x0, int x1) {
        view.setColor(view.kernelAddress, color);
        view.MouseDraw(view.kernelAddress, x0, y, 0, false);
        // The final true marks a touch-up that ends the path, so the next point starts a new one.
        view.MouseDraw(view.kernelAddress, x1, y, 100, true);
    }

    void steps(int n) {
        for (int i = 0; i < n; i++) view.step(view.kernelAddress);
        view.get_image_from_kernel();
    }

    @Test
    public void strokeShowsItsColourWhereDrawnOnly() {
        white();
        line(Color.RED, 20, 60);
        steps(3);
        assertEquals(Color.RED, view.bitmap.getPixel(40, y));
        // 60 pixels right of the stroke's middle, or 60 below it, must stay white.
        assertEquals(Color.WHITE, view.bitmap.getPixel(40 + 60, y));
        assertEquals(Color.WHITE, view.bitmap.getPixel(40, y + 60));
    }

    @Test
    public void pathEndsOnTouchUp() {
        white();
        // A radius of 0.5 keeps the dab at x = 90 narrow, so x = 60 would only be red if 30 and 90
        // were joined.
        view.setProperty(view.kernelAddress, "brush_radius", 0.5f);
        line(Color.RED, 20, 30);
        view.MouseDraw(view.kernelAddress, 90, y, 200, true);
        steps(1);
        assertEquals(Color.RED, view.bitmap.getPixel(90, y));
        assertEquals(Color.WHITE, view.bitmap.getPixel(60, y));      // no line from 30 to 90
    }

    @Test
    public void colourCombinationChoiceChangesTheResult() {
        white();
        line(Color.RED, 20, 60);
        view.setCCFunction(view.kernelAddress, 1);                 // cover
        line(Color.BLUE, 20, 60);
        steps(1);
        assertEquals(Color.BLUE, view.bitmap.getPixel(40, y));
        view.setCCFunction(view.kernelAddress, 0);                 // mix
        line(Color.RED, 20, 60);
        steps(1);
        int mixed = view.bitmap.getPixel(40, y);
        // Red mixed over blue must leave both channels above 60.
        assertTrue(Color.red(mixed) > 60 && Color.blue(mixed) > 60);
    }

    @Test
    public void dryPaintStaysWhileWetPaintFlows() {
        white();
        line(Color.RED, 20, 60);
        view.smoothMass(view.kernelAddress, 0.5f, 1f);              // dried
        view.setVFFunction(view.kernelAddress, 2);                  // wind to the right
        view.setProperty(view.kernelAddress, "vector_field_influence", 50);
        steps(30);
        // After 30 steps of wind the dried red must still be at x = 25 and not have reached x =
        // 120.
        assertEquals(Color.RED, view.bitmap.getPixel(25, y));
        assertEquals(Color.WHITE, view.bitmap.getPixel(120, y));

        view.setProperty(view.kernelAddress, "vector_field_influence", 50);
        line(Color.BLUE, 140, 180);                                 // wet
        steps(30);
        // Fresh blue ending at 180 must spread under the same wind past x = 200.
        assertNotEquals(Color.WHITE, view.bitmap.getPixel(200, y));
    }

    @Test
    public void zeroHandleIsHarmless() {
        // Each call with handle 0 must return without effect, and those with results return 0.
        MySurfaceView view = white();
        view.MouseDraw(0, 1, 1, 0, false);
        view.setColor(0, Color.RED);
        view.setProperty(0, "THETA", 1);
        view.smoothMass(0, 1, 1);
        view.resetVectorField(0);
        view.clearPath(0);
        assertEquals(0, view.step(0));
        assertEquals(0, view.GetImageAddress(0, true));
        assertEquals(0, view.deleteKernel(0));
    }
}
