/*
 * Checks how the brush colour and size are chosen: the custom-colour popup, the quick colour bar,
 * the brighten and darken buttons and the brush-size bar. Each writes its result to the "color" or
 * "brush_radius" preference. Colour changes also tint the button's layered icon, which iconColour
 * reads from its GradientDrawable layer.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenlelix.waterpaint.helpers.QuickColorView;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;

public class ColourTest extends AppTest {

    static int iconColour(MainActivity activity) {
        LayerDrawable icon = (LayerDrawable) activity.findViewById(R.id.brightnessSlideBar).getBackground();
        return ((GradientDrawable) icon.findDrawableByLayerId(R.id.autoCompleteToEnd)).getColor().getDefaultColor();
    }

    @Test
    public void customColourPopupStoresThePickedColour() {
        MainActivity activity = canvas(0, 0);
        activity.prefs.setPremium(true); // no interstitial step in between
        View button = activity.findViewById(R.id.brightnessSlideBar);
        activity.DoChooseCustomColor(button);
        // settle(0) sleeps not at all and only runs what was posted to the main looper, here
        // showing the popup.
        settle(0);
        assertTrue(activity.popupWindow.isShowing());
        View popup = activity.popupWindow.getContentView();
        ColorPickerView picker = popup.findViewById(R.id.brush_size_shape);
        picker.setInitialColor(Color.GREEN);
        settle(0);
        View brightness = popup.findViewById(R.id.asConfigured);
        // Both views must be laid out with nonzero height, otherwise the brightness touch below
        // would land on nothing.
        assertTrue(popup.findViewById(R.id.ad_load_status).getHeight() > 0 && brightness.getHeight() > 0);
        // Drawing the popup once into an offscreen bitmap precedes the touch on its brightness
        // slider.
        popup.draw(new Canvas(Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888)));
        int green = picker.getColor();
        // A tap at a quarter of the slider's width must move the picked colour away from the
        // initial green.
        touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() / 4f, brightness.getHeight() / 2f);
        touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() / 4f, brightness.getHeight() / 2f);
        assertNotEquals(green, picker.getColor());
        // Confirming must store the colour, close the popup and tint the icon with that same
        // colour.
        popup.findViewById(R.id.ksad_no_title_common_negative_btn).performClick();
        settle(0);
        assertEquals(picker.getColor(), activity.surfaceView.prefs.getInt("color", 0));
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(picker.getColor(), iconColour(activity));
    }

    @Test
    public void quickColourBarAndBrightnessButtonsSetTheColour() {
        MainActivity activity = canvas(0, 0);
        QuickColorView bar = activity.findViewById(R.id.cb_tab_layout);
        settle(0);
        // The colour drawn at x = 1 in the bar's cached bitmap is the one the tap at that point
        // must select.
        int first = bar.cachedBitmap.getPixel(1, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f);
        settle(0);
        // first >>> 16 keeps the alpha and red bytes, compared within 8.
        assertEquals(0xFFE5, first >>> 16, 8); // near the first quick colour
        assertEquals(first, activity.surfaceView.prefs.getInt("color", 0));
        assertEquals(first, iconColour(activity));

        activity.surfaceView.prefs.edit().putInt("color", Color.rgb(100, 100, 100)).commit();
        View brighter = activity.findViewById(R.id.endToStart);
        // Each button is held 300 ms before release; from grey (100, 100, 100) brighter must raise
        // red above 100 and darker lower it below.
        touch(brighter, MotionEvent.ACTION_DOWN, 5, 5);
        settle(300);
        touch(brighter, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(Color.red(activity.surfaceView.prefs.getInt("color", 0)) > 100);
        activity.surfaceView.prefs.edit().putInt("color", Color.rgb(100, 100, 100)).commit();
        View darker = activity.findViewById(R.id.darken_button);
        touch(darker, MotionEvent.ACTION_DOWN, 5, 5);
        settle(300);
        touch(darker, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(Color.red(activity.surfaceView.prefs.getInt("color", 0)) < 100);
    }

    @Test
    public void brushBarStoresTheRadius() {
        MainActivity activity = canvas(0, 0);
        SeekBar bar = activity.brushSizeBar;
        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.auto));
        settle(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // thumb is the x of the current progress in the padded track: padding 10 each side, width
        // 220, progress 20 of 100 gives 10 + 200 × 0.2 = 30.
        float thumb = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * bar.getProgress() / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, thumb, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, thumb, bar.getHeight() / 2f);
        assertEquals(2f, activity.surfaceView.prefs.getFloat("brush_radius", 0), 0.001);   // a tap on the thumb keeps it
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        // The stored radius is progress divided by 10, so progress 35 stores 3.5.
        assertEquals(bar.getProgress() / 10f, activity.surfaceView.prefs.getFloat("brush_radius", 0), 0.001);
        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.auto));
        // The same toolbar item toggles the bar, hiding it as INVISIBLE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
