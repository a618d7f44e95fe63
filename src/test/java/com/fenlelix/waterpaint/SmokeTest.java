package com.fenlelix.waterpaint;

import android.content.Intent;
import com.fenlelix.waterpaint.start_screen.StartupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        ActivityController<StartupActivity> c = Robolectric.buildActivity(StartupActivity.class).setup();
        StartupActivity a = c.get();
        a.findViewById(R.id.color_book).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity ma = m.get();
        System.out.println("SV " + ma.surfaceView.getWidth() + "x" + ma.surfaceView.getHeight());
        ma.surfaceView.surfaceCreated(ma.surfaceView.getHolder());
        System.out.println("K " + ma.surfaceView.kernelAddress + " " + ma.surfaceView.width + "x" + ma.surfaceView.height);
    }
}
