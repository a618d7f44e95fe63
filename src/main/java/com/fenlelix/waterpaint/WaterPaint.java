/*
 * Application set-up. On start it keeps the application Context in a static field for the static
 * helpers, opens the water_paint preferences, records the first launch time, and loads both
 * picture lists. dpToPx, isTablet and getContext work only after onCreate has run.
 */
package com.fenlelix.waterpaint;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: app-wide preferences and the picture lists (one TypedArray per tab) of the
 * start screen.
 */
public class WaterPaint extends Application {
    public static SharedPreferences sPref;
    public static List<TypedArray> cp_data = new ArrayList<>();
    public static List<TypedArray> bk_data = new ArrayList<>();
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sPref = getSharedPreferences("water_paint", MODE_PRIVATE);
        // The contains check keeps the first recorded time across later launches.
        if (!sPref.contains("first_launch_millis")) {
            sPref.edit().putLong("first_launch_millis", System.currentTimeMillis()).apply();
        }
        cp_data = loadTabs(R.array.cp_data);
        bk_data = loadTabs(R.array.bk_data);
    }

    // Each entry of the outer array names the array of one tab.
    private List<TypedArray> loadTabs(int arrayId) {
        List<TypedArray> tabs = new ArrayList<>();
        TypedArray outer = getResources().obtainTypedArray(arrayId);
        // Each tab array stays open because the list keeps it; only the outer array is recycled.
        // An entry that isn't a resource gives id 0, and obtainTypedArray then throws.
        for (int i = 0; i < outer.length(); i++) {
            tabs.add(getResources().obtainTypedArray(outer.getResourceId(i, 0)));
        }
        outer.recycle();
        return tabs;
    }

    public static Context getContext() {
        return context;
    }

    public static float dpToPx(float dp) {
        // Example: at density 2.0, 12dp becomes 24px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
    }
}
