/*
 * Drives the painting screen through real touch, key and menu events and checks the surface bitmap
 * and the shared scene. painted opens a white-background canvas, stores red as the brush colour
 * and draws one stroke. stroke sends down, move and up across the middle row, then waits for the
 * paint thread. pixel maps a view x to the bitmap, which has its own size, and pick clicks a
 * power-menu entry by its tag.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;

import app.callbacks.PaintRenderer;
import menu.PowerMenuItemData;

public class CanvasTest extends AppTest {

    /** A horizontal stroke across the middle of the view, from x0 to x1 (view pixels). */
    static void stroke(MySurfaceView view, float x0, float x1) {
        float y = view.getHeight() / 2f;
        MySurfaceView.scene.lastSaveTime = 0; // a stroke saves an undo step at most every 2 s
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(view, MotionEvent.ACTION_UP, x1, y);
        // 400 ms lets the paint thread apply the stroke before the main looper runs what it
        // posted.
        settle(400);
    }

    /** The surface bitmap's pixel under view point (x, middle). */
    static int pixel(MySurfaceView view, float x) {
        // The bitmap is scaled to the view: a 1000-pixel-wide bitmap on a 500-pixel view reads
        // column 300 for x = 150.
        return view.bitmap.getPixel(Math.round(x * view.width / view.getWidth()), view.height / 2);
    }

    static void pick(MainActivity activity, String tag) {
        // The clicked position is the list index of the matching tag, so tests need not know the
        // menu's order.
        for (int i = 0; i < activity.powerMenu.getItemList().size(); i++) {
            if (tag.equals(activity.powerMenu.getItemList().get(i).tag)) {
                activity.powerMenu.getMenuListView().performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + tag);
    }

    static MainActivity painted(AppTest test) {
        MainActivity activity = test.canvas(0, R.color.bg_white);
        // commit writes synchronously, so the stroke right after already paints red.
        activity.surfaceView.prefs.edit().putInt("color", Color.RED).commit();
        stroke(activity.surfaceView, 100, 200);
        return activity;
    }

    @Test
    public void dragPaintsTheBrushColour() {
        MySurfaceView view = painted(this).surfaceView;
        // OR-ing 0xFF000000 compares RGB only, ignoring the alpha the paint leaves; x = 300 lies
        // outside the 100 to 200 stroke.
        assertEquals(Color.RED, pixel(view, 150) | 0xFF000000);
        assertEquals(0, Color.alpha(pixel(view, 300)));
    }

    @Test
    public void toolMenuSwitchesEraserPickerAndZoom() {
        MainActivity activity = painted(this);
        MySurfaceView view = activity.surfaceView;
        activity.DoChangeTool(activity.findViewById(R.id.ksad_interstitial_count_down));
        pick(activity, "eraser");
        // Tool modes checked here: eraser 4, colour picker 3, zoom 5, drawing 2.
        assertEquals(4, view.toolController.mode);
        stroke(view, 140, 160);
        assertEquals(0, Color.alpha(pixel(view, 150)));
        assertEquals(Color.RED, pixel(view, 110) | 0xFF000000);

        activity.DoChangeTool(activity.findViewById(R.id.ksad_interstitial_count_down));
        pick(activity, "color_picker");
        assertEquals(3, view.toolController.mode);
        // Blue is stored first so the final assertion proves the tap on red at x = 110 wrote the
        // picked colour back.
        view.prefs.edit().putInt("color", Color.BLUE).commit();
        touch(view, MotionEvent.ACTION_DOWN, 110, view.getHeight() / 2f);
        settle(50);
        assertEquals(Color.RED, view.prefs.getInt("color", 0));

        activity.DoChangeTool(activity.findViewById(R.id.ksad_interstitial_count_down));
        pick(activity, "zoom");
        assertEquals(5, view.toolController.mode);
        activity.DoChangeTool(activity.findViewById(R.id.ksad_interstitial_count_down));
        pick(activity, "drawing");
        assertEquals(2, view.toolController.mode);
    }

    @Test
    public void keysZoomAndPanTheView() {
        MainActivity activity = canvas(0, 0);
        PaintRenderer scene = MySurfaceView.scene;
        float width = scene.contentRect.width();
        // Each Z press scales the content width by 0.98, so ten give about 0.817 of the start,
        // checked within one pixel.
        for (int i = 0; i < 10; i++) activity.onKeyDown(KeyEvent.KEYCODE_Z, null);
        assertEquals(width * Math.pow(0.98, 10), scene.contentRect.width(), 1);
        RectF before = new RectF(scene.contentRect);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // A right press pans by 2% of the current width: at width 800 the left edge moves 16.
        assertEquals(before.left + 0.02f * before.width(), scene.contentRect.left, 0.5);
        activity.onKeyDown(KeyEvent.KEYCODE_X, null);
        assertTrue(scene.contentRect.width() > before.width());
    }

    @Test
    public void qualityMenuRescalesTheGrid() {
        MainActivity activity = canvas(0, 0);
        MySurfaceView view = activity.surfaceView;
        int width = view.width;
        activity.canvasDPIMenu(activity.findViewById(R.id.ksad_actionbar_landscape_vertical));
        activity.powerMenu.getMenuListView().performItemClick(null, 0, 0);
        assertEquals(0, view.prefs.getInt("quality_index", -1));
        // Quality index 0 halves the grid width; OR-ing 1 on both sides and a delta of 2 absorb
        // rounding to odd or even sizes, e.g. 800 and 801 both become 801.
        assertEquals(Math.round(width * 2 / 4f) | 1, view.width | 1, 2);
        assertTrue(view.width < width);
    }

    @Test
    public void undoClearAndLogo() {
        MainActivity activity = painted(this);
        MySurfaceView view = activity.surfaceView;
        while (MySurfaceView.scene.saveCount.get() > 0) settle(50);
        // Pending saves have finished, so the stroke's undo step exists; undo then returns the
        // stroke's middle to alpha 0.
        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.confirm_btn));
        pick(activity, "undo");
        settle(300);
        assertEquals(0, Color.alpha(pixel(view, 150)));

        stroke(view, 100, 200);
        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.confirm_btn));
        pick(activity, "clear");
        settle(300);
        assertEquals(0, Color.alpha(pixel(view, 150)));

        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.confirm_btn));
        pick(activity, "draw_logo");
        settle(1500);
        // Counts every pixel with any alpha; more than 100 shows the logo drew something.
        int painted = 0;
        for (int x = 0; x < view.width; x++)
            for (int y = 0; y < view.height; y++)
                if (Color.alpha(view.bitmap.getPixel(x, y)) > 0) painted++;
        assertTrue("logo pixels " + painted, painted > 100);
    }

    @Test
    public void pageIsOutlinedInvertedAndRestored() {
        MainActivity activity = canvas(R.drawable.page_star, R.drawable.bg_paper);
        PaintRenderer scene = MySurfaceView.scene;
        assertEquals(R.drawable.page_star, scene.pageId);
        assertNotNull(scene.backgroundBitmap);
        assertEquals(scene.bitmap.getWidth(), scene.backgroundBitmap.getWidth());
        Bitmap page = scene.sourceBitmap;
        // row is the content's centre shifted by half its top offset; at the middle column the
        // page has a black outline pixel there.
        int line = page.getWidth() / 2, row = Math.round(scene.centerPoint.y + scene.contentRect.top / 2);
        assertEquals(Color.BLACK, page.getPixel(line, row));
        // paint over the page (the paint thread stopped, so it does not redraw), then restore its outlines
        activity.surfaceView.toolController.resetMode();
        // The whole bitmap turns red, then restoring the outlines clears the outline pixel to
        // alpha 0 while a quarter width to its right stays red.
        activity.surfaceView.bitmap.eraseColor(Color.RED);
        activity.restore_contours(activity.findViewById(R.id.ksad_activity_apk_info_webview_container));
        assertEquals(0, Color.alpha(scene.bitmap.getPixel(line, row)));
        assertEquals(Color.RED, scene.bitmap.getPixel(line + Math.round(scene.contentRect.width() / 4), row));

        android.content.Intent inverted = new android.content.Intent(activity, MainActivity.class)
                .putExtra("color_page", R.drawable.page_star).putExtra("is_invert", true);
        // A second screen with is_invert set marks the scene inverted and turns that column white
        // at a quarter of the height.
        MainActivity dark = start(MainActivity.class, inverted);
        dark.surfaceView.surfaceCreated(dark.surfaceView.getHolder());
        assertTrue(MySurfaceView.scene.inverted);
        assertEquals(Color.WHITE, MySurfaceView.scene.sourceBitmap.getPixel(line, MySurfaceView.scene.sourceBitmap.getHeight() / 4));
    }
}
