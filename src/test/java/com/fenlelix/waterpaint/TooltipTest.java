/*
 * Checks the first-run tooltip for the pen size bar. If its anchor is hidden when the tooltip's
 * turn comes, the tooltip is dropped from the queue and not recorded in tooltip_history. If the
 * anchor is visible, the tooltip is built on the UI thread and shown below the anchor, inside the
 * root view, with its arrow centred on the anchor. Selecting the anchor's menu item closes it and
 * records it, so a later canvas does not queue it again.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import tooltip.Tooltip;
import ui.TooltipManager;

public class TooltipTest extends AppTest {

    /**
     * True when any queued item carries this text resource.
     */
    static boolean queued(TooltipManager tracker, int text) {
        for (TooltipManager.Item item : tracker.queue) if (item.textResId == text) return true;
        return false;
    }

    @Test
    public void firstRunShowsTooltipsOnceBesideVisibleAnchors() throws Exception {
        int text = R.string.qucik_pen_size_bar_tip;
        MainActivity hidden = canvas(0, 0);
        assertTrue(queued(hidden.tooltipManager, text));
        View anchor = hidden.findViewById(R.id.ksad_actionbar_landscape_vertical);
        anchor.setVisibility(View.GONE);
        // Settles long enough for the queued tooltip's turn to come while its anchor is gone.
        settle(16500);
        assertNull(hidden.tooltipManager.currentTooltip);           // dropped, not shown
        assertFalse(queued(hidden.tooltipManager, text));
        assertFalse(hidden.getSharedPreferences("tooltip_history", Context.MODE_PRIVATE)
                .getBoolean("qucik_pen_size_bar_tip", false));      // and not marked

        MainActivity activity = canvas(0, 0);
        assertTrue(queued(activity.tooltipManager, text));
        // Thread.sleep lets real time pass without running the main looper, so settle(0) below is
        // what runs the posted work.
        Thread.sleep(16500);
        assertNull(activity.tooltipManager.currentTooltip);          // built on the UI thread, not the timer's
        settle(0);
        assertTrue(activity.tooltipManager.currentTooltip.isShowing());
        assertEquals(activity.getString(text), activity.tooltipManager.currentTooltip.builder.text);
        int[] at = new int[2];
        activity.findViewById(R.id.ksad_actionbar_landscape_vertical).getLocationOnScreen(at);
        assertTrue(activity.tooltipManager.currentTooltip.location().y > at[1]);   // below it
        TextView label = (TextView) activity.tooltipManager.currentTooltip.builder.contentView;
        assertTrue(label.getLineCount() <= 2);                      // readable, not arrow-wide
        Tooltip tip = activity.tooltipManager.currentTooltip;
        View arrow = tip.arrow;
        int rootWidth = tip.rootView.getWidth(), x = tip.location().x;
        // The whole content layout lies within the root view's width.
        assertTrue(x >= 0 && x + tip.contentLayout.getWidth() <= rootWidth);   // wholly on the root view
        float arrowCentre = x + arrow.getLeft() + arrow.getTranslationX() + arrow.getWidth() / 2f;
        // The arrow's centre, including its translation, is within 2 px of the anchor's horizontal
        // centre.
        assertEquals(at[0] + tip.builder.anchorView.getWidth() / 2f, arrowCentre, 2);   // still pointing at the anchor
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.ksad_actionbar_landscape_vertical));
        assertFalse(activity.tooltipManager.currentTooltip.isShowing());
        // A new canvas reads the recorded history and leaves this tooltip out of its queue.
        assertFalse(queued(canvas(0, 0).tooltipManager, text));
    }
}
