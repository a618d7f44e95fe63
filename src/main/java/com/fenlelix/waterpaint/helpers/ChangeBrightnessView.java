/*
 * Lets the user hold a button to make the saved paint color lighter or darker step by step. A
 * boolean attribute read in the constructor picks the direction. Pressing down cancels any earlier
 * timer, stops the surface view's rendering, and starts a Timer. Every 50 ms that timer nudges
 * each RGB channel and writes the result back to the "color" preference. Lifting, cancelling or
 * losing focus cancels the timer, while move events leave it running.
 */
package com.fenlelix.waterpaint.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.callbacks.AttrIds;

import com.fenlelix.waterpaint.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeBrightnessView extends AppCompatImageView {
    /**
     * Timer for the current press. It is replaced on each ACTION_DOWN, cancelled on release or
     * focus change, and null until the first press.
     */
    public Timer brightnessTimer;
    public boolean brighten = false;

    public ChangeBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.brightenAttrs, 0, 0);
        // Index 0 is the first attribute in AttrIds.brightenAttrs. When the attribute is absent
        // the button darkens.
        brighten = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (brightnessTimer!=null) {
            brightnessTimer.cancel();
        }

    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        MainActivity context = (MainActivity) getContext();

        // Any touch on the button dismisses its tooltip, looked up by this view's id.
        context.tooltipManager.dismissById(getId());

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (brightnessTimer != null) {
                brightnessTimer.cancel();
            }
            MainActivity activity = (MainActivity) getContext();
            activity.surfaceView.stopRendering();
            // A one-element array lets the anonymous tasks carry the color from one run to the
            // next. It starts from the saved preference and after that only reads its own last
            // value, so other writes to the preference during a hold are not picked up.
            final int colorHolder[] = new int[]{activity.surfaceView.prefs.getInt("color", 0)};

            // While held, step the paint color lighter or darker every 50 ms
            brightnessTimer = new Timer();
            brightnessTimer.scheduleAtFixedRate(brighten?new TimerTask() {
                @Override
                public void run() {
                    int currentPaintColor = colorHolder[0];

                    int red   = Color.red(currentPaintColor);
                    int green = Color.green(currentPaintColor);
                    int blue  = Color.blue(currentPaintColor);
                    int alpha = Color.alpha(currentPaintColor);

                    // The lighter step is at least +1 and otherwise 2%. A channel of 10 goes to
                    // 11, because 10 * 1.02 = 10.2 is below 11. A channel of 200 goes to 204. The
                    // min below caps each channel at 255, and alpha is kept unchanged.
                    red   = (int)Math.max(red + 1, red * 1.02f);
                    green = (int)Math.max(green + 1, green * 1.02f);
                    blue  = (int)Math.max(blue + 1, blue * 1.02f);

                    red   = (int)Math.min(255,red);
                    green = (int)Math.min(255,green);
                    blue  = (int)Math.min(255,blue);

                    colorHolder[0] = Color.argb(alpha, red, green, blue);
                    // apply() writes asynchronously, so each 50 ms tick does not wait on storage.
                    activity.surfaceView.prefs.edit().putInt("color", colorHolder[0]).apply();

                }
            } :
            new TimerTask() {
                @Override
                public void run() {
                    // Code to be executed when the timer triggers.
                    int currentPaintColor = colorHolder[0];

                    int red   = Color.red(currentPaintColor);
                    int green = Color.green(currentPaintColor);
                    int blue  = Color.blue(currentPaintColor);
                    int alpha = Color.alpha(currentPaintColor);

                    // The darker step is at least -1 and otherwise 2%. 200 goes to 196, since
                    // min(199, 196.0) is 196. 10 goes to 9, since min(9, 9.8) truncates to 9. The
                    // max below keeps each channel from going under 0.
                    red   = (int)Math.min(red - 1, red * 0.98f);
                    green = (int)Math.min(green - 1, green * 0.98f);
                    blue  = (int)Math.min(blue - 1, blue * 0.98f);

                    red   = Math.max(0,red);
                    green = Math.max(0,green);
                    blue  = Math.max(0,blue);

                    colorHolder[0] = Color.argb(alpha, red, green, blue);

                    activity.surfaceView.prefs.edit().putInt("color", colorHolder[0]).apply();
                }
            }, 0L, 50L);

        } else if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            if (brightnessTimer != null) {
                brightnessTimer.cancel();
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }



}
