package com.fenlelix.waterpaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlelix.waterpaint.start_screen.StartupActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would and writes a PNG of each screen it reaches under target/:
 * `mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
public class StartExample extends AppTest {

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        View surface = activity.findViewById(R.id.ksad_download_control_bg_image);
        if (surface != null) {   // the system composes a surface's own layer under the window
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, surface.getWidth(), surface.getHeight());
            surface.draw(canvas);
            ((MySurfaceView) surface).onDraw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startScreenThenCanvas() throws Exception {
        StartupActivity startup = start(StartupActivity.class, RuntimeEnvironmentHolder.launcher());
        // An unpaid user: the next colour background; the page is whatever the screen selected.
        StartScreenTest.scrollBy(startup.bookRecycler, 1);
        settle(100);
        screenshot(startup, "start-screen.png");
        startup.findViewById(R.id.color_book).performClick();
        Intent next = Shadows.shadowOf(startup).getNextStartedActivity();
        MainActivity canvas = start(MainActivity.class, next);
        canvas.surfaceView.surfaceCreated(canvas.surfaceView.getHolder());
        CanvasTest.stroke(canvas.surfaceView, 60, 260);
        screenshot(canvas, "canvas.png");
    }
}
