/*
 * Robolectric tests of the start screen opened from the launcher intent. They check that scrolling
 * the background and page carousels selects the item that comes to rest, that locked pages are
 * skipped, and that the start button passes the chosen background, page and invert flag to
 * MainActivity. They also cover the toolbar's about popup and its publisher item. scrollBy is
 * static so that StartExample can move a carousel too.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlelix.waterpaint.start_screen.StartupActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

public class StartScreenTest extends AppTest {

    StartupActivity launch() {
        // The launcher intent resolves the MAIN/LAUNCHER activity named in the manifest.
        Intent launcher = RuntimeEnvironmentHolder.launcher();
        return start(StartupActivity.class, launcher);
    }

    /**
     * Counts from the first completely visible item; settle(0) runs the pending layout and
     * callbacks so that the selection follows the scroll.
     */
    static void scrollBy(RecyclerView recycler, int items) {
        int position = ((androidx.recyclerview.widget.LinearLayoutManager) recycler.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition();
        recycler.scrollToPosition(position + items);
        settle(0);
    }

    @Test
    public void scrollingSelectsTheCentredItemUnlessLocked() {
        StartupActivity activity = launch();
        // A fresh screen starts on the white background; one step along the carousel gives cream.
        assertEquals(R.color.bg_white, activity.backgroundId);
        scrollBy(activity.bookRecycler, 1);
        assertEquals(R.color.bg_cream, activity.backgroundId);

        // With no allowed ids every page counts as locked, so the scroll leaves colorPageId
        // unchanged.
        StartupActivity.allowedIds.clear();
        int page = activity.colorPageId;
        scrollBy(activity.colorRecycler, 1);
        assertEquals(page, activity.colorPageId);             // a locked page stays unselected
        // Allowing two pages and accepting either keeps the check independent of which one comes
        // to rest.
        StartupActivity.allowedIds.add(R.drawable.page_house);
        StartupActivity.allowedIds.add(R.drawable.page_flower);
        scrollBy(activity.colorRecycler, 1);
        assertTrue(activity.colorPageId == R.drawable.page_house || activity.colorPageId == R.drawable.page_flower);

        // The second tab swaps the background carousel's items for a set that starts with
        // bg_paper.
        activity.bookTabs.getTabAt(1).select();
        settle(0);
        assertEquals(R.drawable.bg_paper, activity.bookAdapter.items.getResourceId(0, 0));
    }

    @Test
    public void startButtonOpensTheCanvasWithTheChoice() {
        StartupActivity activity = launch();
        // Premium is set before scrolling, so the chosen page is not refused as locked.
        activity.prefs.setPremium(true);
        scrollBy(activity.bookRecycler, 2);                   // the dark background
        scrollBy(activity.colorRecycler, 1);
        activity.findViewById(R.id.color_book).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.color.bg_night, intent.getIntExtra("background", 0));
        assertEquals(activity.colorPageId, intent.getIntExtra("color_page", 0));
        assertTrue(activity.colorPageId != android.R.color.transparent);
        // Choosing the night background makes the intent carry is_invert true.
        assertTrue(intent.getBooleanExtra("is_invert", false));
    }

    @Test
    public void menuShowsAboutAndHidesPublisherInfoWhenPaid() {
        StartupActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.ksad_app_icon);
        assertTrue(toolbar.getMenu().findItem(R.id.action_publisher_info).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_context_bar));
        assertTrue(activity.popupWindow.isShowing());
        // The version line is found by its bind:1 tag, the tag that ViewDataBinding.setVariable
        // fills for variable 1.
        android.widget.TextView version = activity.popupWindow.getContentView().findViewWithTag("bind:1");
        // The app name and version name, then the version code 108 in parentheses.
        assertEquals("Water Paint version 3.7.2 (108)", version.getText().toString());

        activity.prefs.setPremium(true);
        // Invalidating and settling makes the toolbar menu rebuild, now with premium set.
        activity.invalidateOptionsMenu();
        settle(0);
        assertFalse(toolbar.getMenu().findItem(R.id.action_publisher_info).isVisible());
    }
}
