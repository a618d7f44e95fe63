/*
 * On creation it loads every built-in style into the static styles list and applies the saved
 * custom preferences to the last style. It then binds two views to that list: a ViewPager2 of
 * ColorPickerFragment pages with tabs, and a RecyclerView of the selected style's settings.
 * selectStyle keeps the pager, the settings list, touch blocking and the stored current profile in
 * step; the start-up selection and every page change go through it. The options menu opens dialogs
 * that save the current style under a name, or load or delete XML files in custom_styles. The load
 * entry is disabled while no such file exists.
 */
package com.fenlelix.waterpaint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.apptutti.sdk.ApptuttiSDK;
import com.fenlelix.waterpaint.helpers.BlockingLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import adapters.StyleListAdapter;
import app.callbacks.ColorItemClickListener;
import app.callbacks.ColorPickerCallback;
import app.callbacks.ColorPickerFragment;
import app.callbacks.DismissDialogClickListener;
import app.callbacks.FileNameInputFilter;
import app.callbacks.LayoutRunnable;
import app.callbacks.PreferenceProfileStore;
import app.callbacks.StyleDeleteClickListener;
import app.callbacks.StyleLoadClickListener;
import app.callbacks.StyleSaveClickListener;
import app.callbacks.TabSelectedListener;
import app.callbacks.UnlockItemAction;
import app.callbacks.XmlFileFilter;
import base.BaseActivity;
import styles.PaintItem;
import ui.PagerListener;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Style settings: the styles as pages, the selected style's settings as a list, and saving,
 * loading and deleting custom styles. The last page holds the custom style.
 */
public class NewSettingActivity extends BaseActivity {
    /**
     * onCreate clears and refills this static list, so styles from an earlier instance are
     * dropped; the pager adapter holds this same list object.
     */
    public static ArrayList<PaintItem> styles = new ArrayList<>();
    public StylePagerAdapter pagerAdapter;
    public StyleListAdapter listAdapter;
    public Menu menu;

    /** One ColorPickerFragment page per style. */
    public static class StylePagerAdapter extends FragmentStateAdapter {
        public final ArrayList<PaintItem> items;

        public StylePagerAdapter(NewSettingActivity activity, ArrayList<PaintItem> items) {
            super(activity);
            this.items = items;
        }

        @Override
        public Fragment createFragment(int position) {
            PaintItem item = items.get(position);
            Bundle args = new Bundle();
            args.putInt("image", item.image);
            args.putString("name", item.name);
            args.putString("id", item.id);
            // access 1 maps to OPEN, 2 to REQUIRE_AD and any other value to CLOSE.
            args.putString("accesibility", item.access == 1 ? "OPEN" : item.access == 2 ? "REQUIRE_AD" : "CLOSE");
            Fragment page = new ColorPickerFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Compares by identity, not equals, so only the same object matches; it returns every
         * matching index, or an empty list.
         */
        public List<Integer> positionsFor(PaintItem item) {
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) positions.add(i);
            }
            return positions;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        styles.clear();
        try {
            // Asks for indexes 0, 1, 2, … in order, since the next index is always the current
            // count, and stops at the first null. A read or parse failure ends onCreate with
            // IllegalStateException.
            for (PaintItem item = loadStyle(0); item != null; item = loadStyle(styles.size())) {
                styles.add(item);
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
        // Requires at least one loaded style: with an empty list the index is -1 and get throws.
        // The custom preferences load into the last style.
        PreferenceProfileStore.loadProfile(getSharedPreferences("Custom", Context.MODE_PRIVATE), "",
                styles.get(styles.size() - 1));
        RecyclerView list = findViewById(R.id.settings_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new StyleListAdapter();
        // The callback gets the adapter so it can rebind a row after a change.
        listAdapter.listener = new ColorPickerCallback(this, listAdapter);
        list.setAdapter(listAdapter);
        ViewPager2 pager = findViewById(R.id.ksad_landing_page_webview);
        pagerAdapter = new StylePagerAdapter(this, styles);
        pager.setAdapter(pagerAdapter);
        new TabLayoutMediator((TabLayout) findViewById(R.id.style_tabs), pager, TabSelectedListener.INSTANCE).attach();
        // Falls back to 0 when no id matches. The loop doesn't break, so if two styles share the
        // id, the later one wins.
        int current = 0;
        String currentId = canvasPrefs().getString("current_profile_id", "");
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).id.equals(currentId)) current = i;
        }
        // The first selection runs before the page callback is registered, so its setCurrentItem
        // doesn't call selectStyle a second time.
        selectStyle(current);
        pager.registerOnPageChangeCallback(new PagerListener() {
            @Override
            public void onPageSelected(int position) {
                selectStyle(position);
            }
        });
    }

    /**
     * Preferences file named after the package; it holds current_profile_id and the values
     * ColorPickerCallback stores.
     */
    public SharedPreferences canvasPrefs() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /** Shows the style's settings; an open style is also applied to the canvas. */
    public void selectStyle(int index) {
        ViewPager2 pager = findViewById(R.id.ksad_landing_page_webview);
        // Moves the pager only when the page differs, so a call from onPageSelected doesn't set
        // the page again; false skips the scroll animation.
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, false);
        }
        PaintItem item = styles.get(index);
        // The list gets the style's own settingItems object, not a copy, so edits made through
        // ColorPickerCallback change the PaintItem directly.
        listAdapter.items = item.settingItems;
        listAdapter.notifyDataSetChanged();
        BlockingLayout block = findViewById(R.id.settings_block);
        block.blockTouches = item.access != 1;
        // A style whose access isn't 1 is shown, but the stored current profile stays as it was.
        if (item.access == 1) {
            PreferenceProfileStore.saveCurrentProfile(canvasPrefs(), item);
        }
    }

    public File[] listCustomStyleFiles() {
        // listFiles returns null when the folder is missing or can't be read, which becomes an
        // empty array. Sorting by path gives the load dialog a stable order.
        File[] files = new File(getFilesDir(), "custom_styles").listFiles(XmlFileFilter.INSTANCE);
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    public void updateMenuItems() {
        // menu is null until onCreateOptionsMenu has run.
        if (menu != null) {
            menu.findItem(R.id.load_style).setEnabled(listCustomStyleFiles().length > 0);
        }
    }

    public void requestUnlock(UnlockItemAction action) {
        ApptuttiSDK.getInstance().rewardedAd(this, action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        this.menu = menu;
        updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_style) {
            View root = getLayoutInflater().inflate(R.layout.dialog_save_style, null);
            EditText name = root.findViewById(R.id.style_name);
            name.setFilters(new InputFilter[]{FileNameInputFilter.INSTANCE});
            root.findViewById(R.id.save_button).setOnClickListener(new StyleSaveClickListener(this, name));
            root.findViewById(R.id.cancel_button).setOnClickListener(new DismissDialogClickListener(this));
            dialog = new AlertDialog.Builder(this).setView(root).create();
            dialog.show();
            return true;
        } else if (item.getItemId() == R.id.load_style) {
            // The one-element array gives the load and delete listeners the same replaceable slot
            // for the file list.
            File[][] files = {listCustomStyleFiles()};
            ArrayList<String> names = new ArrayList<>();
            // names lines up index for index with files[0]; replace drops every ".xml", so
            // "a.xml.xml" shows as "a".
            for (File file : files[0]) names.add(file.getName().replace(".xml", ""));
            View root = getLayoutInflater().inflate(R.layout.dialog_load_style, null);
            ListView list = root.findViewById(R.id.style_list);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
            list.setAdapter(adapter);
            // selected is the chosen index shared by the item-click, load and delete listeners; it
            // starts at the first file.
            AtomicInteger selected = new AtomicInteger(0);
            list.setOnItemClickListener(new ColorItemClickListener(this, list, selected));
            LayoutRunnable resize = new LayoutRunnable(root, list);
            resize.onComplete();
            root.findViewById(R.id.load_button).setOnClickListener(new StyleLoadClickListener(this, files, selected));
            root.findViewById(R.id.delete_button).setOnClickListener(
                    new StyleDeleteClickListener(this, files, selected, adapter, names, list, resize));
            root.findViewById(R.id.cancel_button).setOnClickListener(new DismissDialogClickListener(this));
            dialog = new AlertDialog.Builder(this).setView(root).create();
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
