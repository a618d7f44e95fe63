package com.fenlelix.waterpaint;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Starts the app's screens as the system would and does the host's part (surface, touches). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public final List<ActivityController<?>> started = new ArrayList<>();

    public <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        started.add(controller);
        return controller.get();
    }

    /** The canvas with a page and background, its surface created as a device would. */
    public MainActivity canvas(int page, int background) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (page != 0) intent.putExtra("color_page", page);
        if (background != 0) intent.putExtra("background", background);
        MainActivity activity = start(MainActivity.class, intent);
        activity.surfaceView.surfaceCreated(activity.surfaceView.getHolder());
        return activity;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets background threads work, then runs what they posted to the UI thread. */
    public static void settle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The scene is static, as on a device where it outlives the canvas; each test starts anew. */
    @Before
    public void newScene() {
        MySurfaceView.scene = new app.callbacks.PaintRenderer();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            if (controller.get() instanceof MainActivity) {
                MySurfaceView view = ((MainActivity) controller.get()).surfaceView;
                if (view.paintThread != null) view.paintThread.stopAndWait();
            }
            controller.pause().stop().destroy();
        }
    }
}
