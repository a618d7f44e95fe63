/*
 * Robolectric tests of the settings screen opened from the canvas menu. Paging through styles
 * writes the chosen style into the canvas preferences, and tapping a row edits it. Custom styles
 * are saved to, loaded from and deleted in XML files under custom_styles, including a long list
 * that has been scrolled. A locked style opens after a rewarded ad, and PreferenceProfileStore
 * saves and loads every setting type. Most tests start with the settings helper, which drives the
 * same menu path a user takes.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlelix.waterpaint.helpers.BlockingLayout;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import app.callbacks.PreferenceProfileStore;
import choices.ChoicePair;
import settings.Setting;
import styles.PaintItem;
import values.BooleanSetting;
import values.FloatSetting;
import values.IntSetting;

public class SettingsTest extends AppTest {

    /**
     * Picks the menu item on a fresh canvas, checks that the started intent targets
     * NewSettingActivity and starts it. When paid, premium is set on the canvas before the start
     * and again on the settings activity, so both activities see the same state.
     */
    NewSettingActivity settings(boolean paid) {
        MainActivity canvas = canvas(0, 0);
        canvas.onOptionsItemSelected(canvas.optionsMenu.findItem(R.id.color_book_title));
        Intent intent = Shadows.shadowOf(canvas).getNextStartedActivity();
        assertEquals(NewSettingActivity.class.getName(), intent.getComponent().getClassName());
        if (paid) canvas.prefs.setPremium(true);
        NewSettingActivity activity = start(NewSettingActivity.class, intent);
        activity.prefs.setPremium(paid);
        return activity;
    }

    /**
     * Preferences named after the package: the file that holds the current profile id and style
     * values the tests read back.
     */
    static SharedPreferences canvasPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Linear search for the adapter position of the setting with this key; if no row has the key,
     * an AssertionError naming it fails the test.
     */
    static int row(NewSettingActivity activity, String key) {
        for (int i = 0; i < activity.listAdapter.items.size(); i++)
            if (activity.listAdapter.items.get(i).key.equals(key)) return i;
        throw new AssertionError(key);
    }

    @Test
    public void pagingSelectsAnOpenStyleAndEditingStoresIt() {
        NewSettingActivity activity = settings(true);
        // Opening every style (access 1) so that no page is stopped by a lock while paging.
        for (PaintItem item : NewSettingActivity.styles) item.access = 1;
        ViewPager2 pager = activity.findViewById(R.id.ksad_landing_page_webview);
        // Three built-in styles, watercolor, ink and pastel, plus one custom page at index 3.
        assertEquals(4, pager.getAdapter().getItemCount());
        // Moving to page 1 applies ink: its id, its 0.3 drying rate and cc_fun 1 are written to
        // the canvas preferences.
        pager.setCurrentItem(1, false);
        settle(0);
        SharedPreferences prefs = canvasPrefs(activity);
        assertEquals("ink", prefs.getString("current_profile_id", ""));
        assertEquals(0.3f, prefs.getFloat("drying_rate", 0), 1e-6);
        assertEquals(1, prefs.getInt("cc_fun", -1));

        RecyclerView list = activity.findViewById(R.id.settings_list);
        int wet = row(activity, "draw_using_mass");
        // Scrolls first because RecyclerView only keeps holders for laid-out rows;
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(wet);
        settle(0);
        list.findViewHolderForAdapterPosition(wet).itemView.performClick();
        assertEquals(1f, prefs.getFloat("draw_using_mass", 0), 0);     // ink's false toggled on
    }

    @Test
    public void saveLoadAndDeleteCustomStyles() throws Exception {
        NewSettingActivity activity = settings(true);
        File dir = new File(activity.getFilesDir(), "custom_styles");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_style));
        EditText name = activity.dialog.findViewById(R.id.style_name);
        // Typing one character at a time runs the name filter on each keystroke, so the slash is
        // dropped as it arrives.
        for (char c : "in/k".toCharArray()) name.append(String.valueOf(c));
        assertEquals("ink", name.getText().toString());          // "/" is refused
        // The same filter runs on a whole string set at once, dropping both / and ?.
        name.setText("i/n?k");                                   // pasted at once
        assertEquals("ink", name.getText().toString());
        activity.dialog.findViewById(R.id.save_button).performClick();
        assertTrue(new File(dir, "ink.xml").exists());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_style));
        // Saving again without typing a name uses the dialog's own name, my_style.
        activity.dialog.findViewById(R.id.save_button).performClick();
        assertTrue(new File(dir, "my_style.xml").exists());
        // Load becomes available once at least one saved style exists.
        assertTrue(activity.menu.findItem(R.id.load_style).isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.load_style));
        settle(0);
        ListView list = activity.dialog.findViewById(R.id.style_list);
        assertEquals(2, list.getCount());
        // No row has been picked, so load takes the first row.
        activity.dialog.findViewById(R.id.load_button).performClick();   // row 0: ink
        settle(0);
        ViewPager2 pager = activity.findViewById(R.id.ksad_landing_page_webview);
        // A loaded file always opens on the custom page at index 3; its id stays watercolor
        // because it was saved while page 0 was current, and its 0.1 drying rate lands in the
        // Custom preferences file.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("watercolor", NewSettingActivity.styles.get(3).id);   // saved from page 0
        assertEquals(0.1f, activity.getSharedPreferences("Custom", Context.MODE_PRIVATE).getFloat("drying_rate", 0), 1e-6);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.load_style));
        settle(0);
        list = activity.dialog.findViewById(R.id.style_list);
        // Picks row 1, my_style, so delete removes that file and the list shrinks to one row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.dialog.findViewById(R.id.delete_button).performClick();
        assertFalse(new File(dir, "my_style.xml").exists());
        assertEquals(1, list.getAdapter().getCount());

        // Thirty copies make the list longer than the dialog, so scrolling moves row 0 out of
        // view.
        for (int i = 0; i < 30; i++) Files.copy(new File(dir, "ink.xml").toPath(), new File(dir, "s" + i + ".xml").toPath());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.load_style));
        settle(0);
        list = activity.dialog.findViewById(R.id.style_list);
        list.setSelection(20);                                   // scrolled past row 0
        settle(0);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Rows are clicked by adapter position first + 1 and then first + 2, while the check reads
        // child views; the first row's highlight has to go back to colour 0 by position, not by
        // child index.
        list.performItemClick(list.getChildAt(1), first + 1, first + 1);
        list.performItemClick(list.getChildAt(2), first + 2, first + 2);
        assertEquals(0, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void lockedStyleOpensAfterTheRewardedAd() {
        // An unpaid user, so style 0 starts locked.
        NewSettingActivity activity = settings(false);
        PaintItem locked = NewSettingActivity.styles.get(0);
        // access 2 marks a style that a rewarded ad unlocks; 1 marks an open style.
        assertEquals(2, locked.access);
        BlockingLayout block = activity.findViewById(R.id.settings_block);
        // While the current style is locked, the block layout swallows touches on the settings
        // list.
        assertTrue(block.blockTouches);
        // Settling lets ViewPager2 create its first page fragment, which it tags f0.
        settle(0);
        View page = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        TextView label = page.findViewById(R.id.item_power_menu_title);
        assertEquals(activity.getString(2131820738), label.getText().toString());
        // The ad SDK runs its reward callback at once, so a single click unlocks: access drops to
        // 1, the label hides, touches pass and watercolor stays the current profile.
        page.findViewById(R.id.east).performClick();
        assertEquals(1, locked.access);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertFalse(block.blockTouches);
        assertEquals("watercolor", canvasPrefs(activity).getString("current_profile_id", ""));
    }

    @Test
    public void profilesRoundTripEverySettingTypeAndKeepUnsetDefaults() throws Exception {
        NewSettingActivity activity = settings(true);
        PaintItem item = activity.loadStyle(2);                  // pastel
        SharedPreferences prefs = activity.getSharedPreferences("test", Context.MODE_PRIVATE);
        PaintItem fresh = activity.loadStyle(1);                  // ink
        // loadProfile keeps a setting's value when its key is missing, so index 1 keeps ink's 0.3
        // drying rate.
        PreferenceProfileStore.loadProfile(prefs, "p_", fresh);  // nothing stored: ink stays
        assertEquals(0.3f, ((FloatSetting) fresh.settingItems.get(1)).value, 1e-6);

        PreferenceProfileStore.saveProfile(prefs, "p_", item);
        PreferenceProfileStore.loadProfile(prefs, "p_", fresh);
        // Compares settings at the same index, which holds only while both styles list their
        // settings in the same order and types; a ChoicePair's two halves are checked separately.
        for (int i = 0; i < item.settingItems.size(); i++) {
            Setting a = item.settingItems.get(i), b = fresh.settingItems.get(i);
            if (a instanceof IntSetting) assertEquals(((IntSetting) a).value, ((IntSetting) b).value);
            if (a instanceof FloatSetting) assertEquals(((FloatSetting) a).value, ((FloatSetting) b).value, 0);
            if (a instanceof BooleanSetting) assertEquals(((BooleanSetting) a).value, ((BooleanSetting) b).value);
            if (a instanceof ChoicePair) {
                assertEquals(((ChoicePair) a).first.value, ((ChoicePair) b).first.value);
                assertEquals(((ChoicePair) a).second.value, ((ChoicePair) b).second.value);
            }
        }
        // Confirms that the last setting is a ChoicePair, so the loop above did reach that branch.
        assertTrue(item.settingItems.get(item.settingItems.size() - 1) instanceof ChoicePair);
    }
}
