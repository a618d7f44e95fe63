/*
 * Shows one-time tooltips in turn, anchored to views of the main activity. The constructor queues
 * a fixed set, but only for one stored app_version value. A timer tick moves to the main thread,
 * where it shows the next queued item when nothing else is on screen. Each tooltip shown is
 * recorded in a preferences file under its text resource's entry name. ItemQueue.add reads those
 * records, so tooltips already seen are never queued again.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.WaterPaint;

import tooltip.ArrowDrawable;
import tooltip.FpsHintTask;
import tooltip.Tooltip;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TooltipManager {

    /**
     * One pending tooltip: its text, the view it points at, and where it sits relative to that
     * view.
     */
    public static class Item {
        public int textResId;
        public int anchorId;
        public int gravity;
        /**
         * Cleared by dismissById. A disabled item is still polled off the queue, but it is
         * skipped.
         */
        public boolean enabled = true;

        public Item(int textResId, int anchorResId, int gravity) {
            this.textResId = textResId;
            this.anchorId = anchorResId;
            this.gravity = gravity;
        }
    }

    public class ItemQueue extends LinkedList<Item> {
        @Override
        public boolean add(Item item) {
            // The history key is the text resource's entry name, the same key markShown writes. A
            // seen item makes add return false, and nothing is stored.
            boolean shown = history.getBoolean(activity.getResources().getResourceEntryName(item.textResId), false);
            return !shown && super.add(item);
        }
    }

    public final SharedPreferences history;
    public Timer timer;
    /**
     * The tooltip on screen now. A tick resets it to null once the tooltip stops showing, so the
     * next item can appear.
     */
    public Tooltip currentTooltip;
    /**
     * The item behind currentTooltip, used by dismissById to match anchors.
     */
    public Item lastItem;
    public ItemQueue queue = new ItemQueue();
    public boolean ltrLayout;

    public MainActivity activity;

    public TooltipManager(MainActivity activity) {
        super();

        history = activity.getSharedPreferences("tooltip_history", Context.MODE_PRIVATE);
        ltrLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
        this.activity = activity;

        // In portrait, tooltips sit below or above their anchors. In landscape they sit at the end
        // or start side.
        final int tooltipGravityH = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Gravity.BOTTOM : Gravity.END;
        final int tooltipGravityV = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Gravity.TOP : Gravity.START;

        final long currentTime = System.currentTimeMillis();
        int preVer = activity.surfaceView.prefs.getInt("app_version", 0);
        // Starter tooltips are queued only when the stored version equals this single value. Queue
        // order is display order, and ItemQueue.add drops any already seen.
        if (preVer == 108) {
            enqueue(R.string.qucik_pen_size_bar_tip, R.id.ksad_actionbar_landscape_vertical, tooltipGravityH);
            enqueue(R.string.pref_brightness_summary, R.id.brightnessSlideBar, tooltipGravityV);
            enqueue(R.string.pref_new_gesture_title, R.id.auto, tooltipGravityH);
            enqueue(WaterPaint.isEmulator() ? R.string.recentcolor_tap_tips_emul : R.string.recentcolor_tap_tips, R.id.ksad_download_control_bg_image, Gravity.CENTER);
            enqueue(R.string.quickcolor_bar_tip, R.id.color_book_title, tooltipGravityH);
            enqueue(R.string.brush_cat_tos_tip, R.id.cb_tab_layout, tooltipGravityV);
            enqueue(R.string.brushbox_updated_tip, R.id.endToStart, tooltipGravityV);
            // The layer tooltip is added only when the launching intent carries a color_page other
            // than transparent.
            if (activity.getIntent().hasExtra("color_page") && activity.getIntent()
                    .getIntExtra("color_page", android.R.color.transparent) != android.R.color.transparent) {
                enqueue(R.string.layer_tooltip, R.id.ksad_activity_apk_info_webview_container, tooltipGravityV);
            }
        }

        // how it works:
        // - initial delay is 15 sec
        // - one item processed each 30 sec
        // - wait for tooltip dismissing before showing next one
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The tick is handed to the main thread, which alone builds views and uses the queue.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // runOnUiThread calls this same task's run again on the main thread, where the
                    // Looper check passes and the tick continues.
                    activity.runOnUiThread(this);
                    return;
                }
                if (queue.isEmpty()) {
                    // Once the queue is empty the timer stops for good, so items enqueued
                    // afterwards are never shown.
                    timer.cancel();
                    return;
                }

                if (currentTooltip != null && !currentTooltip.isShowing()) {
                    currentTooltip = null;
                }
                PopupWindow popup = activity.popupWindow;
                boolean hasPopupOpen = popup != null && popup.isShowing();
                // Nothing is shown while the activity lacks window focus, a tooltip is showing, or
                // the activity's popup is open. The item stays queued for a later tick.
                if (activity.hasWindowFocus() && currentTooltip == null && !hasPopupOpen) {
                    // poll removes the item even if it is disabled or its anchor is missing or
                    // hidden. Such an item is lost for this run but not marked shown, so it can be
                    // queued again later.
                    Item item = queue.poll();
                    if (item == null || !item.enabled) return;
                    View anchor = activity.findViewById(item.anchorId);
                    if (anchor != null && anchor.getVisibility() == View.VISIBLE) {
                        Tooltip.Builder builder = new Tooltip.Builder(activity);
                        builder.anchorView = anchor;
                        builder.text = activity.getString(item.textResId);
                        builder.gravity = item.gravity;
                        builder.showArrow = true;
                        builder.ltrLayout = ltrLayout;
                        builder.dismissOnInsideTouch = false;
                        builder.dismissOnOutsideTouch = false;
                        if (builder.anchorView == null) {
                            throw new IllegalArgumentException("Anchor view not specified.");
                        }
                        // fill in defaults for everything that was not set above
                        if (builder.backgroundColor == 0) {
                            // Each default applies only while its builder field still holds the
                            // unset value checked here: 0, null or negative.
                            builder.backgroundColor = activity.getColor(R.color.mbridge_nativex_cta_txt_pre);
                        }
                        if (builder.outlineColor == 0) {
                            builder.outlineColor = Color.BLACK;
                        }
                        if (builder.textColor == 0) {
                            builder.textColor = activity.getColor(R.color.mbridge_nativex_land_cta_bg_nor);
                        }
                        if (builder.contentView == null) {
                            // A fresh builder has no content view, so the tooltip text is shown in
                            // a TextView styled with the builder's colors.
                            TextView textView = new TextView(activity);
                            textView.setTextAppearance(2131886858);
                            textView.setBackgroundColor(builder.backgroundColor);
                            textView.setTextColor(builder.textColor);
                            builder.contentView = textView;
                        }
                        if (builder.arrowColor == 0) {
                            builder.arrowColor = activity.getColor(R.color.mbridge_nativex_cta_txt_nor);
                        }
                        if (builder.margin < 0.0F) {
                            builder.margin = activity.getResources().getDimension(R.dimen.mtrl_large_touch_target);
                        }
                        if (builder.padding < 0.0F) {
                            builder.padding = activity.getResources().getDimension(R.dimen.mtrl_low_ripple_focused_alpha);
                        }
                        if (builder.offset < 0.0F) {
                            builder.offset = activity.getResources().getDimension(R.dimen.mtrl_high_ripple_focused_alpha);
                        }
                        if (builder.duration == 0L) {
                            builder.duration = activity.getResources().getInteger(R.integer.show_password_duration);
                        }
                        // Arrow direction, drawable and size are only filled in for left-to-right
                        // layouts.
                        if (builder.ltrLayout) {
                            // 4: derive the arrow direction from the gravity
                            if (builder.arrowDirection == 4) {
                                // The gravity is mapped to the direction code ArrowDrawable
                                // expects. Any gravity outside these five throws.
                                int direction;
                                switch (builder.gravity) {
                                    case Gravity.CENTER:
                                    case Gravity.BOTTOM:
                                        direction = 1;
                                        break;
                                    case Gravity.TOP:
                                        direction = 3;
                                        break;
                                    case Gravity.START:
                                        direction = 2;
                                        break;
                                    case Gravity.END:
                                        direction = 0;
                                        break;
                                    default:
                                        throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
                                }
                                builder.arrowDirection = direction;
                            }
                            if (builder.arrowDrawable == null) {
                                builder.arrowDrawable = new ArrowDrawable(builder.arrowColor, builder.arrowDirection);
                            }
                            if (builder.arrowWidth == 0.0F) {
                                builder.arrowWidth = activity.getResources().getDimension(R.dimen.mtrl_high_ripple_pressed_alpha);
                            }
                            if (builder.arrowHeight == 0.0F) {
                                builder.arrowHeight = activity.getResources().getDimension(R.dimen.mtrl_high_ripple_hovered_alpha);
                            }
                        }
                        if (builder.maxWidth < 0.0F) {
                            builder.maxWidth = activity.getResources().getDimension(R.dimen.mtrl_low_ripple_default_alpha);
                        }
                        // The tooltip is stored before it is shown, so later ticks wait while it
                        // is on screen.
                        Tooltip tooltip = new Tooltip(builder);
                        currentTooltip = tooltip;
                        if (tooltip.dismissed) {
                            throw new IllegalArgumentException("Tooltip has been dismissed.");
                        }
                        // The position listener is added before the show listener, so on each
                        // layout pass the tooltip is placed before it is shown.
                        tooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.positionLayoutListener);
                        tooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.showLayoutListener);
                        tooltip.rootView.post(new FpsHintTask(tooltip));
                        lastItem = item;
                        // An item is recorded as shown only here, once a tooltip has actually been
                        // built for it.
                        markShown(item.textResId);
                    }
                }
            }
        }, 15000, 30000);
    }

    /**
     * Adds a tooltip to the queue unless it has been shown before.
     */
    public void enqueue(int resId, int toolbarButtonViewId, int gravity) {
        // The return value of add is ignored, so callers cannot tell whether the item was dropped.
        queue.add(new Item(resId, toolbarButtonViewId, gravity));
    }

    /**
     * cancelTask also stops the timer, and any items still queued are never shown.
     */
    public void dismiss(boolean cancelTask) {
        if (currentTooltip != null && currentTooltip.isShowing()) {
            currentTooltip.dismiss();
        }
        if (cancelTask) {
            // A cancelled java.util.Timer cannot be restarted, so this manager shows no further
            // tooltips.
            timer.cancel();
        }
    }

    public void dismissById(int id) {
        // If the tooltip on screen points at this anchor, only that tooltip is closed. Queued
        // items for the same anchor stay enabled.
        if (currentTooltip != null && currentTooltip.isShowing() && lastItem != null && lastItem.anchorId == id) {
            currentTooltip.dismiss();
            return;
        }
        // Otherwise every queued item for the anchor is disabled and recorded as shown, so it is
        // skipped now and not queued in later runs.
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).anchorId == id) {
                queue.get(i).enabled = false;
                markShown(queue.get(i).textResId);
            }
        }
    }

    public void markShown(int tooltipId) {
        String key = activity.getResources().getResourceEntryName(tooltipId);
        // The key matches the lookup in ItemQueue.add. apply writes to disk in the background.
        history.edit().putBoolean(key, true).apply();
    }
}
