/*
 * Runs the start screen, where the user picks a background sketch and a color page by scrolling
 * two carousels, then launches MainActivity with both choices. Each carousel is a RecyclerView
 * with an ItemAdapter over a TypedArray picked by a TabLayout tab. Scrolling or a data change
 * reads the resource id at the first fully visible position and hands it to selectItem. selectItem
 * checks isSelectable, stores the id in backgroundId or colorPageId, and redraws colorBookButton,
 * whose icon is inverted when the background's detected color is dark. onCreate adds random ids to
 * the static allowedIds set, and onSaveInstanceState keeps tab and scroll positions for
 * recreation.
 */
package com.fenlelix.waterpaint.start_screen;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import base.BaseActivity;
import u3.ItemAdapter;
import app.capture.CaptureConfig;

import com.google.android.material.tabs.TabLayout;
import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.WaterPaint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class StartupActivity extends BaseActivity {
    public TabLayout colorTabs;
    public TabLayout bookTabs;
    public RecyclerView colorRecycler;
    public RecyclerView bookRecycler;
    public ImageButton colorBookButton;
    /**
     * Both ids start as the platform transparent color resource, so they are valid resource ids
     * before either carousel selects anything.
     */
    public int backgroundId = android.R.color.transparent;
    public int colorPageId = android.R.color.transparent;
    public ItemAdapter bookAdapter;
    public ItemAdapter colorAdapter;
    /**
     * Static, so ids added in one onCreate stay in the set for the life of the process; each later
     * onCreate can only add more.
     */
    public static HashSet<Integer> allowedIds = new HashSet<>();

    public void GoToGallery(View view) {

    }

    public boolean isSelectable(Drawable drawable, int resId) {
        // An item is selectable if it is a plain color drawable, its id was added to allowedIds,
        // or the user is premium. The non-short-circuit | evaluates all three terms every time.
        boolean flag = drawable instanceof ColorDrawable | StartupActivity.allowedIds.contains(resId) | prefs.isPremium();
        return flag;
    }

    public int getCenterPosition(RecyclerView recyclerView) {
        // The cast assumes a LinearLayoutManager and throws ClassCastException for any other
        // layout manager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // During a scroll no item may be fully visible. Then the first-completely-visible lookup
        // gives -1, findViewByPosition(-1) gives null, and the code below falls back to the first
        // partly visible item. That fallback is still -1 when nothing is laid out.
        View centralView = layoutManager.findViewByPosition(
                layoutManager.findFirstCompletelyVisibleItemPosition());

        // Position of the first completely visible item
        int pos = -1;
        if( centralView != null ) {
            pos = layoutManager.getPosition(centralView);
        }

        // Fall back to the layout manager's own lookup when no position was found
        if( pos < 0 ) {
            pos = layoutManager.findFirstVisibleItemPosition();
        }

        return pos;
    }

    /**
     * Sets colorBookButton's icon from the color-page drawable. If the background sketch's
     * detected color has an HSV value below 0.5, the icon is an inverted copy; otherwise it is the
     * drawable itself.
     */
    public void updateButtonIcon(Drawable sketch, Drawable color) {
        // -1 is the color int 0xFFFFFFFF, opaque white, with HSV value 1. A sketch that is neither
        // a bitmap nor a color, or that yields no swatch, therefore leaves the icon uninverted.
        int detectedColor = -1;

        if (sketch!=null) {

            // Find out if the color is dark...
            if (sketch instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) sketch).getBitmap();
                List<Target> targets = new ArrayList<>();
                List<Palette.Filter> filters = new ArrayList<>();
                // A null or recycled bitmap aborts with IllegalArgumentException, which propagates
                // out through selectItem to whichever listener called it.
                if (bitmap == null || bitmap.isRecycled()) {
                    throw new IllegalArgumentException("Bitmap is not valid");
                }
                // Palette.Builder starts with its default filter, which drops near-black and near-white.
                targets.add(Target.LIGHT_VIBRANT);
                targets.add(Target.VIBRANT);
                targets.add(Target.DARK_VIBRANT);
                targets.add(Target.LIGHT_MUTED);
                targets.add(Target.MUTED);
                targets.add(Target.DARK_MUTED);

                // Scale the bitmap down to at most 12544 pixels before quantizing
                double scale = -1.0;
                int width = bitmap.getWidth();
                int area = bitmap.getHeight() * width;
                if (area > 12544) {
                    // A 224x224 bitmap has area 50176, so scale = sqrt(12544 / 50176) = 0.5 and it
                    // is scaled to 112x112. Bitmaps at or under the limit keep scale -1 and are
                    // used as they are.
                    scale = Math.sqrt((double) 12544 / area);
                }
                Bitmap scaledBitmap;
                if (scale <= 0.0) {
                    scaledBitmap = bitmap;
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                            (int) Math.ceil(bitmap.getHeight() * scale), false);
                }
                int scaledWidth = scaledBitmap.getWidth();
                int scaledHeight = scaledBitmap.getHeight();
                int[] pixels = new int[scaledWidth * scaledHeight];
                scaledBitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                // The builder resizes the original bitmap itself to the same area, so the scaled
                // copy can be recycled before generate() runs.
                Palette.Builder quantizer = new Palette.Builder(bitmap).maximumColorCount(1).resizeBitmapArea(12544);
                for (Palette.Filter filter : filters) quantizer.addFilter(filter);
                if (scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
                List<Palette.Swatch> swatches = quantizer.generate().getSwatches();
                SparseBooleanArray usedColors = new SparseBooleanArray();
                Map<Target, Palette.Swatch> selectedSwatches = new androidx.collection.ArrayMap<>();

                // The dominant swatch is the one with the largest population
                int maxPopulation = Integer.MIN_VALUE;
                Palette.Swatch dominantSwatch = null;
                for (int i = 0; i < swatches.size(); i++) {
                    Palette.Swatch swatch = swatches.get(i);
                    if (swatch.getPopulation() > maxPopulation) {
                        maxPopulation = swatch.getPopulation();
                        dominantSwatch = swatch;
                    }
                }

                // Pick the best scoring swatch for each target
                for (int t = 0; t < targets.size(); t++) {
                    Target target = targets.get(t);
                    float[][] spec = {{target.getMinimumSaturation(), target.getTargetSaturation(), target.getMaximumSaturation()}, {target.getMinimumLightness(), target.getTargetLightness(), target.getMaximumLightness()}, {target.getSaturationWeight(), target.getLightnessWeight(), target.getPopulationWeight()}};
                    float weightSum = 0.0F;
                    // Only positive weights are summed and normalized. For example, saturation 2,
                    // lightness 6 and population 2 become 0.2, 0.6 and 0.2, and a weight of 0
                    // stays 0.
                    for (int i = 0; i < spec[2].length; i++) {
                        float weight = spec[2][i];
                        if (weight > 0.0F) {
                            weightSum += weight;
                        }
                    }
                    if (weightSum != 0.0F) {
                        for (int i = 0; i < spec[2].length; i++) {
                            if (spec[2][i] > 0.0F) {
                                spec[2][i] /= weightSum;
                            }
                        }
                    }
                    float bestScore = 0.0F;
                    Palette.Swatch bestSwatch = null;
                    for (int i = 0; i < swatches.size(); i++) {
                        Palette.Swatch swatch = swatches.get(i);
                        float[] hsl = swatch.getHsl();
                        // A swatch is a candidate only if its saturation and lightness lie inside
                        // the target's inclusive ranges and its RGB was not already taken by an
                        // earlier target.
                        boolean matches = hsl[1] >= spec[0][0] && hsl[1] <= spec[0][2]
                                && hsl[2] >= spec[1][0] && hsl[2] <= spec[1][2]
                                && !usedColors.get(swatch.getRgb());
                        if (matches) {
                            float[] swatchHsl = swatch.getHsl();
                            int dominantPopulation = dominantSwatch != null ? dominantSwatch.getPopulation() : 1;
                            float saturationScore = spec[2][0] > 0.0F
                                    ? spec[2][0] * (1.0F - Math.abs(swatchHsl[1] - spec[0][1])) : 0.0F;
                            float lightnessScore = spec[2][1] > 0.0F
                                    ? (1.0F - Math.abs(swatchHsl[2] - spec[1][1])) * spec[2][1] : 0.0F;
                            float populationScore = spec[2][2] > 0.0F
                                    ? spec[2][2] * ((float) swatch.getPopulation() / dominantPopulation) : 0.0F;
                            // Example with weights 0.2/0.6/0.2. Saturation 0.7 against a target of
                            // 0.5 scores 0.2 * 0.8 = 0.16. Lightness equal to its target scores
                            // 0.6. A population of 50 against a dominant 100 scores 0.1. The total
                            // is 0.86.
                            float score = saturationScore + lightnessScore + populationScore;
                            // The null check lets the first candidate win even with a score of 0.
                            if (bestSwatch == null || score > bestScore) {
                                bestScore = score;
                                bestSwatch = swatch;
                            }
                        }
                    }
                    if (bestSwatch != null) {
                        // Recording the chosen RGB keeps later targets from choosing the same
                        // swatch.
                        usedColors.append(bestSwatch.getRgb(), true);
                    }
                    selectedSwatches.put(target, bestSwatch);
                }
                usedColors.clear();

                // Only the dominant swatch's color decides the inversion.
                if (dominantSwatch != null) {
                    detectedColor = dominantSwatch.getRgb();
                } else {
                    detectedColor = -1;
                }
            } else if (sketch instanceof ColorDrawable) {
                detectedColor = ((ColorDrawable) sketch).getColor();
            }

            float[] hsvBackground = new float[3];
            Color.colorToHSV(detectedColor, hsvBackground);

            // HSV value below 0.5 counts as dark. Black, at value 0, inverts the icon. Mid gray
            // 0x808080 has value 128 / 255, about 0.502, and does not. colorToHSV ignores alpha.
            if (hsvBackground[2]<0.5f) {
                // newDrawable().mutate() gives a copy with its own state, so the color filter does
                // not spread to other drawables loaded from the same resource.
                Drawable invertedColorDrawable = Objects.requireNonNull(color.getConstantState()).newDrawable().mutate();

                invertedColorDrawable.setColorFilter(new ColorMatrixColorFilter(CaptureConfig.invertMatrix));
                colorBookButton.setImageDrawable(invertedColorDrawable);

                // Returning here skips the plain-icon assignment below.
                return;
            }
        }

        colorBookButton.setImageDrawable(color);
    }

    /**
     * Choosing the id already held for the same carousel does nothing. A locked item also does
     * nothing and leaves the previous choice in place.
     */
    public void selectItem(int resourceId, boolean inBackground) {
        if ((inBackground && backgroundId == resourceId)
         || (!inBackground && colorPageId == resourceId))
            return;

        Drawable item = AppCompatResources.getDrawable(getApplicationContext(), resourceId);

        if (!isSelectable(item, resourceId)) {
            return;
        }

        if (inBackground) {
            backgroundId = resourceId;
            colorBookButton.setBackground(item);
            // The icon is recomputed against the current color page, so a new background can flip
            // the inversion.
            updateButtonIcon(item, AppCompatResources.getDrawable(getApplicationContext(), colorPageId));
        }
        else {
            if (colorPageId == resourceId) return;

            colorPageId = resourceId;
            // Until a background is chosen, backgroundId is the transparent color. It loads as a
            // ColorDrawable with color 0, HSV value 0, so the icon is shown inverted.
            updateButtonIcon(AppCompatResources.getDrawable(getApplicationContext(), backgroundId), item);
        }
    }

    public void selectFromRecycler(RecyclerView recyclerView, boolean inBackground) {
        ItemAdapter adapter = (ItemAdapter) recyclerView.getAdapter();
        if (adapter ==null) return;

        int position = getCenterPosition(recyclerView);

        if (position<0) return;

        int resourceId = 0;
        try {
            // The position wraps around the list length. With 5 items, position 12 reads index 2.
            // A lookup that throws is logged and leaves resourceId at 0.
            resourceId = adapter.items.getResourceId(position % (adapter.items).length(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // 0 is the default getResourceId returns for entries that are not resources, and such
        // entries are not selected.
        if (resourceId == 0) {
            return;
        }

        selectItem(resourceId, inBackground);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The theme is set before super.onCreate so that every view inflated afterwards uses
        // AppTheme.
        setTheme(R.style.AppTheme);

        getWindow().getDecorView();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);

        // Open the URI passed in the "click_action" extra
        Intent intent = getIntent();
        if (intent.hasExtra("click_action")) {
            String action = intent.getStringExtra("click_action");
            if (action != null) {
                // Parse the action string into a Uri
                Uri uri = Uri.parse(action);

                // Only hierarchical URIs are opened
                if (uri.isHierarchical()) {
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW, uri);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(actionIntent);
                }
            }
        }

        colorBookButton = findViewById(R.id.color_book);
        bookTabs = findViewById(R.id.all);
        colorTabs = findViewById(R.id.bk_tab_layout);

        bookRecycler = findViewById(R.id.adn_type);
        colorRecycler = findViewById(R.id.btn_close);

        // Each id in every color-page and background list is unlocked independently with this
        // probability. At 0.1, a list of 30 ids unlocks about 3 per launch; 0 or less unlocks
        // none, and 1 or more unlocks all, since Math.random() is below 1.
        double probability = remoteConfig.getDouble("cp_open_probability");

        for (TypedArray sketches : WaterPaint.cp_data)
            for (int i = 0; i < sketches.length(); i++)
                if (Math.random()<probability)
                    allowedIds.add(sketches.getResourceId(i, 0));

        for (TypedArray sketches : WaterPaint.bk_data)
            for (int i = 0; i < sketches.length(); i++)
                if (Math.random()<probability)
                    allowedIds.add(sketches.getResourceId(i, 0));

        if (savedInstanceState != null) {
            // Tabs are reselected before the adapters are built, so the lists of the saved tabs
            // are the ones shown.
            bookTabs.getTabAt(savedInstanceState.getInt("background")).select();
            colorTabs.getTabAt(savedInstanceState.getInt("color_book")).select();
        }

        int colorTabId = colorTabs.getSelectedTabPosition();
        int bookTabId = bookTabs.getSelectedTabPosition();

        // Initialize the adapter with the images corresponding to the selected tab
        bookAdapter = new ItemAdapter(StartupActivity.this, WaterPaint.bk_data.get(bookTabId), true, true);
        bookRecycler.setAdapter(bookAdapter);

        bookRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                selectFromRecycler(bookRecycler, true);
            }
        });

        // Add listener to react to tab changes
        TabLayout.OnTabSelectedListener bookTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TypedArray sketches = WaterPaint.bk_data.get(bookTabs.getSelectedTabPosition());

                // Comparing references skips the reload when the tab maps to the list already
                // shown.
                if (bookAdapter.items != sketches) {
                    bookAdapter.items = sketches;
                    bookAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        bookTabs.addOnTabSelectedListener(bookTabListener);

        // notifyDataSetChanged triggers onChanged. That reselects from the new list, so
        // backgroundId follows a tab change without waiting for a scroll.
        bookAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                selectFromRecycler(bookRecycler, true);
            }
        });

        colorAdapter = new ItemAdapter(StartupActivity.this, WaterPaint.cp_data.get(colorTabId), true, false);

        // Don't show the color palate if there is only one to choose from
        if (WaterPaint.cp_data.get(colorTabId).length() <= 1) {
            colorRecycler.setVisibility(View.INVISIBLE);
        }

        colorRecycler.setAdapter(colorAdapter);

        colorRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                selectFromRecycler(colorRecycler, false);
            }
        });

        TabLayout.OnTabSelectedListener colorTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TypedArray sketches = WaterPaint.cp_data.get(colorTabs.getSelectedTabPosition());

                if (colorAdapter.items != sketches) {
                    colorAdapter.items = sketches;
                    colorAdapter.notifyDataSetChanged();
                    // This id is colorRecycler's, so the one-item visibility rule from onCreate is
                    // applied again for the new list.
                    StartupActivity.this.<RecyclerView>findViewById(R.id.btn_close)
                            .setVisibility(sketches.length() <= 1 ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        colorTabs.addOnTabSelectedListener(colorTabListener);

        colorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                selectFromRecycler(colorRecycler, false);
            }
        });
        // Scroll to start with a random image
        int bookNumber = 1073741823 - 1073741823 % WaterPaint.bk_data.get(bookTabId).length();
        // colorNumber adds a random offset below the list length to the same base, so the starting
        // color is random. With 10 items the base wraps to index 3, and an offset of 4 lands on
        // index 7.
        int colorNumber = 1073741823 + new Random().nextInt(WaterPaint.cp_data.get(colorTabId).length());

        if (savedInstanceState != null) {
            // Restored positions replace both starting points, so recreation keeps the carousels
            // where they were.
            bookNumber = savedInstanceState.getInt("bk_item");
            colorNumber = savedInstanceState.getInt("cb_item");
        }

        bookRecycler.getLayoutManager().scrollToPosition(bookNumber);
        colorRecycler.getLayoutManager().scrollToPosition(colorNumber);

        // Animating level from 0 to 10000 sweeps the RotateDrawable through its full rotation
        // range every 10 seconds, repeating forever.
        ObjectAnimator animation = ObjectAnimator.ofInt((RotateDrawable)colorBookButton.getForeground(), "level", 0, 10000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(10000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();

        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(StartupActivity.this, R.animator.pulsate);
        animatorSet.setTarget(findViewById(R.id.ksad_end_reward_icon));
        animatorSet.start();

        Toolbar toolbar = findViewById(R.id.ksad_app_icon);
        toolbar.inflateMenu(R.menu.startup_menu);
        setSupportActionBar(toolbar);
        findViewById(R.id.edit).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The publisher-info item is hidden for premium users. Refreshing both adapters reruns
        // selection through their observers, so isSelectable sees the current premium state.
        getMenuInflater().inflate(R.menu.startup_menu, menu);

        MenuItem item = menu.findItem(R.id.action_publisher_info);
        if (item != null) {
            item.setVisible(!prefs.isPremium());
        }

        bookAdapter.notifyDataSetChanged();
        colorAdapter.notifyDataSetChanged();

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (isFinishing() || isDestroyed()) {
            // Prevent stuff from happening...the activity is about to close or has already closed
            return true;
        }
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_context_bar) {
            // When the inherited resumed flag is set, a press only clears it; the next press shows
            // the popup.
            if (resumed) {
                resumed = false;
            } else {
                showPopup(R.layout.ksad_logo_layout);
            }
        } else if (itemId == R.id.action_help || itemId == R.id.action_image) {
            Objects.requireNonNull(helper);
        } else if (itemId == R.id.action_publisher_info) {
            showPublisherInfo();
        }

        // Handled items still pass to super, and super's result is returned.
        return super.onOptionsItemSelected(item);
    }



    @Override public void onResume() {
        super.onResume();
        // Invalidating the menu reruns onCreateOptionsMenu on every resume, which also refreshes
        // both carousels.
        invalidateOptionsMenu();
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("background", bookTabs.getSelectedTabPosition());
        savedInstanceState.putInt("color_book", colorTabs.getSelectedTabPosition());

        // Adapter positions are saved, not resource ids, so restoring scrolls back to the same
        // spot in the restored tab's list.
        savedInstanceState.putInt("bk_item", getCenterPosition(bookRecycler));
        savedInstanceState.putInt("cb_item", getCenterPosition(colorRecycler));
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        CardView cardView = findViewById(R.id.design_menu_item_action_area_stub);
        // A radius of half the width turns a square card into a circle. The width is only known
        // after layout, which has happened by the time window focus changes.
        int radius = cardView.getWidth() / 2;
        cardView.setRadius(radius);
    }

    public void run_draw(View view) {
        TypedValue _typedValue = new TypedValue();
        getResources().getValue(backgroundId, _typedValue, true);

        String backgroundFileName = "";

        if (_typedValue.string != null) {
            backgroundFileName = _typedValue.string.toString();
        } else {
            // A color resource has no string value, so its color is written in hex. For example,
            // transparent gives "0".
            backgroundFileName = Integer.toHexString(getResources().getColor(backgroundId, getTheme()));
        }

        Intent intent = new Intent(StartupActivity.this, MainActivity.class);

        intent.putExtra("background", backgroundId);
        intent.putExtra("color_page", colorPageId);
        // is_invert is true when the icon has a color filter, which in this class is set only by
        // updateButtonIcon for dark backgrounds.
        intent.putExtra("is_invert", !(colorBookButton.getDrawable().getColorFilter() == null));

        startActivity(intent);
    }
}
