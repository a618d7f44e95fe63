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

import a.BaseActivity;
import b1.b_2;
import u3.ItemAdapter;
import app.capture.ColorMatrices;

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
    public int backgroundId = android.R.color.transparent;
    public int colorPageId = android.R.color.transparent;
    public ItemAdapter bookAdapter;
    public ItemAdapter colorAdapter;
    public static HashSet<Integer> allowedIds = new HashSet<>();

    public void GoToGallery(View view) {

    }

    public boolean isSelectable(Drawable drawable, int resId) {
        boolean flag = drawable instanceof ColorDrawable | StartupActivity.allowedIds.contains(resId) | entitlements.isPremium();
        return flag;
    }

    public int getCenterPosition(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        View centralView = layoutManager.Z0(0, layoutManager.x(),
                true, false);

        // Position of the first completely visible item
        int pos = -1;
        if( centralView != null ) {
            pos = layoutManager.Q(centralView);
        }

        // Fall back to the layout manager's own lookup when no position was found
        if( pos < 0 ) {
            pos = layoutManager.W0();
        }

        return pos;
    }

    public void updateButtonIcon(Drawable sketch, Drawable color) {
        int detectedColor = -1;

        if (sketch!=null) {

            // Find out if the color is dark...
            if (sketch instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) sketch).getBitmap();
                List<b1.c_2> targets = new ArrayList<>();
                List<b_2.b_3> filters = new ArrayList<>();
                if (bitmap == null || bitmap.isRecycled()) {
                    throw new IllegalArgumentException("Bitmap is not valid");
                }
                filters.add(b_2.a);
                targets.add(b1.c_2.d);
                targets.add(b1.c_2.e);
                targets.add(b1.c_2.f);
                targets.add(b1.c_2.g);
                targets.add(b1.c_2.h);
                targets.add(b1.c_2.i);

                // Scale the bitmap down to at most 12544 pixels before quantizing
                double scale = -1.0;
                int width = bitmap.getWidth();
                int area = bitmap.getHeight() * width;
                if (area > 12544) {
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
                b_2.b_3[] filterArray = filters.isEmpty() ? null : filters.toArray(new b_2.b_3[filters.size()]);
                b1.a_2 quantizer = new b1.a_2(pixels, 1, filterArray);
                if (scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
                List<b_2.c_2> swatches = quantizer.c;
                SparseBooleanArray usedColors = new SparseBooleanArray();
                Map<b1.c_2, b_2.c_2> selectedSwatches = new p.a_2<>();

                // The dominant swatch is the one with the largest population
                int maxPopulation = Integer.MIN_VALUE;
                b_2.c_2 dominantSwatch = null;
                for (int i = 0; i < swatches.size(); i++) {
                    b_2.c_2 swatch = swatches.get(i);
                    if (swatch.e > maxPopulation) {
                        maxPopulation = swatch.e;
                        dominantSwatch = swatch;
                    }
                }

                // Pick the best scoring swatch for each target
                for (int t = 0; t < targets.size(); t++) {
                    b1.c_2 target = targets.get(t);
                    float weightSum = 0.0F;
                    for (int i = 0; i < target.c.length; i++) {
                        float weight = target.c[i];
                        if (weight > 0.0F) {
                            weightSum += weight;
                        }
                    }
                    if (weightSum != 0.0F) {
                        for (int i = 0; i < target.c.length; i++) {
                            if (target.c[i] > 0.0F) {
                                target.c[i] /= weightSum;
                            }
                        }
                    }
                    float bestScore = 0.0F;
                    b_2.c_2 bestSwatch = null;
                    for (int i = 0; i < swatches.size(); i++) {
                        b_2.c_2 swatch = swatches.get(i);
                        float[] hsl = swatch.b();
                        boolean matches = hsl[1] >= target.a[0] && hsl[1] <= target.a[2]
                                && hsl[2] >= target.b[0] && hsl[2] <= target.b[2]
                                && !usedColors.get(swatch.d);
                        if (matches) {
                            float[] swatchHsl = swatch.b();
                            int dominantPopulation = dominantSwatch != null ? dominantSwatch.e : 1;
                            float saturationScore = target.c[0] > 0.0F
                                    ? target.c[0] * (1.0F - Math.abs(swatchHsl[1] - target.a[1])) : 0.0F;
                            float lightnessScore = target.c[1] > 0.0F
                                    ? (1.0F - Math.abs(swatchHsl[2] - target.b[1])) * target.c[1] : 0.0F;
                            float populationScore = target.c[2] > 0.0F
                                    ? target.c[2] * ((float) swatch.e / dominantPopulation) : 0.0F;
                            float score = saturationScore + lightnessScore + populationScore;
                            if (bestSwatch == null || score > bestScore) {
                                bestScore = score;
                                bestSwatch = swatch;
                            }
                        }
                    }
                    if (bestSwatch != null) {
                        usedColors.append(bestSwatch.d, true);
                    }
                    selectedSwatches.put(target, bestSwatch);
                }
                usedColors.clear();

                if (dominantSwatch != null) {
                    detectedColor = dominantSwatch.d;
                } else {
                    detectedColor = -1;
                }
            } else if (sketch instanceof ColorDrawable) {
                detectedColor = ((ColorDrawable) sketch).getColor();
            }

            float[] hsvBackground = new float[3];
            Color.colorToHSV(detectedColor, hsvBackground);

            if (hsvBackground[2]<0.5f) {
                Drawable invertedColorDrawable = Objects.requireNonNull(color.getConstantState()).newDrawable().mutate();

                invertedColorDrawable.setColorFilter(new ColorMatrixColorFilter(ColorMatrices.INVERT));
                colorBookButton.setImageDrawable(invertedColorDrawable);

                return;
            }
        }

        colorBookButton.setImageDrawable(color);
    }

    public void selectItem(int resourceId, boolean inBackground) {
        if ((inBackground && backgroundId == resourceId)
         || (!inBackground && colorPageId == resourceId))
            return;

        Drawable item = g.a_2.b(getApplicationContext(), resourceId);

        if (!isSelectable(item, resourceId)) {
            return;
        }

        if (inBackground) {
            backgroundId = resourceId;
            colorBookButton.setBackground(item);
            updateButtonIcon(item, g.a_2.b(getApplicationContext(), colorPageId));
        }
        else {
            if (colorPageId == resourceId) return;

            colorPageId = resourceId;
            updateButtonIcon(g.a_2.b(getApplicationContext(), backgroundId), item);
        }
    }

    public void selectFromRecycler(RecyclerView recyclerView, boolean inBackground) {
        ItemAdapter adapter = (ItemAdapter) recyclerView.getAdapter();
        if (adapter ==null) return;

        int position = getCenterPosition(recyclerView);

        if (position<0) return;

        int resourceId = 0;
        try {
            resourceId = adapter.items.getResourceId(position % (adapter.items).length(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (resourceId == 0) {
            return;
        }

        selectItem(resourceId, inBackground);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        setTheme(R.string.abc_activity_chooser_view_see_all);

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
            bookTabs.g(savedInstanceState.getInt("background")).a();
            colorTabs.g(savedInstanceState.getInt("color_book")).a();
        }

        int bookTabId = colorTabs.getSelectedTabPosition();
        int colorTabId = bookTabs.getSelectedTabPosition();

        // Initialize the adapter with the images corresponding to the selected tab
        bookAdapter = new ItemAdapter(StartupActivity.this, WaterPaint.bk_data.get(colorTabId), true, true);
        bookRecycler.setAdapter(bookAdapter);

        bookRecycler.h(new RecyclerView.r_2() {
            @Override
            public void b(RecyclerView rv, int dx, int dy) {
                selectFromRecycler(bookRecycler, true);
            }
        });

        // Add listener to react to tab changes
        TabLayout.d_2 bookTabListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.f_2 tab) {
            }
            @Override
            public void b(TabLayout.f_2 tab) {
                TypedArray sketches = WaterPaint.bk_data.get(bookTabs.getSelectedTabPosition());

                if (bookAdapter.items != sketches) {
                    bookAdapter.items = sketches;
                    bookAdapter.a.b();
                }
            }
            @Override
            public void c(TabLayout.f_2 tab) {
            }
        };
        if (!bookTabs.K.contains(bookTabListener)) {
            bookTabs.K.add(bookTabListener);
        }

        bookAdapter.a.registerObserver(new RecyclerView.g_2() {
            @Override
            public void a() {
                selectFromRecycler(bookRecycler, true);
            }
        });

        colorAdapter = new ItemAdapter(StartupActivity.this, WaterPaint.cp_data.get(bookTabId), true, false);

        // Don't show the color palate if there is only one to choose from
        if (WaterPaint.cp_data.get(bookTabId).length() <= 1) {
            colorRecycler.setVisibility(View.INVISIBLE);
        }

        colorRecycler.setAdapter(colorAdapter);

        colorRecycler.h(new RecyclerView.r_2() {
            @Override
            public void b(RecyclerView rv, int dx, int dy) {
                selectFromRecycler(colorRecycler, false);
            }
        });

        TabLayout.d_2 colorTabListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.f_2 tab) {
            }
            @Override
            public void b(TabLayout.f_2 tab) {
                TypedArray sketches = WaterPaint.cp_data.get(colorTabs.getSelectedTabPosition());

                if (colorAdapter.items != sketches) {
                    colorAdapter.items = sketches;
                    colorAdapter.a.b();
                    StartupActivity.this.<RecyclerView>findViewById(R.id.btn_close)
                            .setVisibility(sketches.length() <= 1 ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void c(TabLayout.f_2 tab) {
            }
        };
        if (!colorTabs.K.contains(colorTabListener)) {
            colorTabs.K.add(colorTabListener);
        }

        colorAdapter.a.registerObserver(new RecyclerView.g_2() {
            @Override
            public void a() {
                selectFromRecycler(colorRecycler, false);
            }
        });
        // Scroll to start with a random image
        int bookNumber = 1073741823 - 1073741823 % WaterPaint.bk_data.get(colorTabId).length();
        int colorNumber = 1073741823 + new Random().nextInt(WaterPaint.cp_data.get(bookTabId).length());

        if (savedInstanceState != null) {
            bookNumber = savedInstanceState.getInt("bk_item");
            colorNumber = savedInstanceState.getInt("cb_item");
        }

        bookRecycler.getLayoutManager().z0(bookNumber);
        colorRecycler.getLayoutManager().z0(colorNumber);

        ObjectAnimator animation = ObjectAnimator.ofInt((RotateDrawable)colorBookButton.getForeground(), "level", 0, 10000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(10000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();

        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(StartupActivity.this, R.animator.pulsate);
        animatorSet.setTarget(findViewById(R.id.ksad_end_reward_icon));
        animatorSet.start();

        Toolbar toolbar = findViewById(R.id.ksad_app_icon);
        toolbar.n(R.menu.startup_menu);
        v(toolbar);
        findViewById(R.id.edit).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.startup_menu, menu);

        MenuItem item = menu.findItem(R.id.action_publisher_info);
        if (item != null) {
            item.setVisible(!entitlements.isPremium());
        }

        bookAdapter.a.b();
        colorAdapter.a.b();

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
            if (expanded) {
                expanded = false;
            } else {
                showLayout(R.layout.ksad_logo_layout);
            }
        } else if (itemId == R.id.action_help || itemId == R.id.action_image) {
            Objects.requireNonNull(helper);
        } else if (itemId == R.id.action_publisher_info) {
            showPublisherInfo();
        }

        return super.onOptionsItemSelected(item);
    }



    @Override public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("background", bookTabs.getSelectedTabPosition());
        savedInstanceState.putInt("color_book", colorTabs.getSelectedTabPosition());

        savedInstanceState.putInt("bk_item", getCenterPosition(bookRecycler));
        savedInstanceState.putInt("cb_item", getCenterPosition(colorRecycler));
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        CardView cardView = findViewById(R.id.design_menu_item_action_area_stub);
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
            backgroundFileName = Integer.toHexString(getResources().getColor(backgroundId, getTheme()));
        }

        Objects.requireNonNull(settings);
        colorTabs.getSelectedTabPosition();
        Objects.requireNonNull(settings);

        Intent intent = new Intent(StartupActivity.this, MainActivity.class);

        intent.putExtra("background", backgroundId);
        intent.putExtra("color_page", colorPageId);
        intent.putExtra("is_invert", !(colorBookButton.getDrawable().getColorFilter() == null));

        startActivity(intent);
    }
}
