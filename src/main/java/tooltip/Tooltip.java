/*
 * Builds a PopupWindow holding the content view and an optional arrow in a LinearLayout. The
 * layout is stacked vertically for top or bottom gravity and side by side for START or END.
 * location measures the layout and places it beside the anchor, with margin plus offset as the
 * gap. It then clamps the popup inside the root view and shifts the arrow to make up for the
 * clamp. show places the popup once. positionLayoutListener reapplies location when run, and
 * showLayoutListener runs once to schedule the timed dismiss. dismissed stays true once set, and
 * FpsHintTask checks it before showing.
 */
package tooltip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A popup beside its anchor, on the side the gravity names, with an arrow pointing at it. */
public class Tooltip {

    /** Unset values: 0 and null, negative margin, padding, offset and maxWidth, direction 4. */
    public static class Builder {
        public final Context context;
        public View anchorView;
        public CharSequence text;
        public int gravity = Gravity.BOTTOM;
        /**
         * Both dismiss flags default to true; the others start false.
         */
        public boolean showArrow, ltrLayout, dismissOnInsideTouch = true, dismissOnOutsideTouch = true;
        public int backgroundColor, outlineColor, textColor, arrowColor;
        public View contentView;
        public float margin = -1, padding = -1, offset = -1, maxWidth = -1, arrowWidth, arrowHeight;
        public long duration;
        public int arrowDirection = 4;
        public Drawable arrowDrawable;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public final Builder builder;
    public boolean dismissed;
    public final LinearLayout contentLayout;
    public final View rootView;
    public final PopupWindow popupWindow;
    public final ViewTreeObserver.OnGlobalLayoutListener positionLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener showLayoutListener;
    public ImageView arrow;

    public Tooltip(final Builder builder) {
        this.builder = builder;
        rootView = builder.anchorView.getRootView();
        // Any other gravity, including CENTER or LEFT, counts as vertical.
        boolean vertical = builder.gravity != Gravity.START && builder.gravity != Gravity.END;
        contentLayout = new LinearLayout(builder.context);
        contentLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        // Only TextView content gets the text, padding and maxWidth; an unset negative padding
        // becomes 0.
        if (builder.contentView instanceof TextView) {
            TextView text = (TextView) builder.contentView;
            text.setText(builder.text);
            int padding = Math.round(Math.max(builder.padding, 0));
            text.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0) text.setMaxWidth(Math.round(builder.maxWidth));
        }
        // builder.contentView must be set, since adding a null child throws.
        contentLayout.addView(builder.contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Needs both showArrow and arrowDrawable. Unset arrowWidth and arrowHeight are 0, which
        // gives a zero-size arrow.
        if (builder.showArrow && builder.arrowDrawable != null) {
            arrow = new ImageView(builder.context);
            arrow.setImageDrawable(builder.arrowDrawable);
            arrow.setLayoutParams(new LinearLayout.LayoutParams(Math.round(builder.arrowWidth), Math.round(builder.arrowHeight)));
            // The arrow sits on the side that faces the anchor.
            boolean arrowFirst = builder.gravity == Gravity.BOTTOM || builder.gravity == Gravity.END;
            // Index 0 puts the arrow above the content (BOTTOM) or left of it (END); index 1 puts
            // it after the content for TOP and START.
            contentLayout.addView(arrow, arrowFirst ? 0 : 1);
        }
        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clipping is off so the popup isn't pushed back by the window; location keeps it inside
        // the root view itself.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // When inside touches don't dismiss, the popup is made untouchable, so touches on it go to
        // the window behind.
        popupWindow.setTouchable(builder.dismissOnInsideTouch);
        if (builder.dismissOnInsideTouch) {
            contentLayout.setOnClickListener(v -> dismiss());
        }
        positionLayoutListener = () -> {
            Point p = location();
            // -1 width and height keep the popup's current size.
            popupWindow.update(p.x, p.y, -1, -1);
        };
        showLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so it runs once; a duration of 0 or less means no automatic
                // dismiss.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (builder.duration > 0) {
                    contentLayout.postDelayed(Tooltip.this::dismiss, builder.duration);
                }
            }
        };
    }

    /** Screen position of the popup's top-left corner beside the anchor, kept inside the root view. */
    public Point location() {
        int[] anchor = new int[2];
        builder.anchorView.getLocationOnScreen(anchor);
        contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentLayout.getMeasuredWidth(), h = contentLayout.getMeasuredHeight();
        int aw = builder.anchorView.getWidth(), ah = builder.anchorView.getHeight();
        // Example: margin unset (-1) and offset 10 give a gap of 0 + 10 = 10.
        int gap = Math.round(Math.max(builder.margin, 0) + Math.max(builder.offset, 0));
        // Both axes start centred on the anchor, and the gravity case then moves one of them.
        // Example: anchor at (100, 200), size 50×40, popup 120×30, BOTTOM, gap 10 gives x = 100 +
        // (50 − 120) / 2 = 65 and y = 200 + 40 + 10 = 250.
        int x = anchor[0] + (aw - w) / 2, y = anchor[1] + (ah - h) / 2;
        switch (builder.gravity) {
            case Gravity.BOTTOM: y = anchor[1] + ah + gap; break;
            case Gravity.TOP: y = anchor[1] - h - gap; break;
            case Gravity.START: x = anchor[0] - w - gap; break;
            case Gravity.END: x = anchor[0] + aw + gap; break;
            default: break;
        }
        // Example: root width 1080, popup width 300, x = 900 gives cx = 780, and the arrow shifts
        // by 120. A popup wider than the root gets 0, so its left edge wins.
        int cx = Math.max(0, Math.min(x, rootView.getWidth() - w)), cy = Math.max(0, Math.min(y, rootView.getHeight() - h));
        // The arrow moves back by the shift, so it still points at the anchor's centre.
        if (arrow != null) {
            if (contentLayout.getOrientation() == LinearLayout.VERTICAL) arrow.setTranslationX(x - cx);
            else arrow.setTranslationY(y - cy);
        }
        return new Point(cx, cy);
    }

    public void show() {
        Point p = location();
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, p.x, p.y);
    }

    public boolean isShowing() {
        return !dismissed && popupWindow.isShowing();
    }

    public void dismiss() {
        // The flag is set first, so a pending FpsHintTask won't show the popup again.
        dismissed = true;
        popupWindow.dismiss();
    }
}
