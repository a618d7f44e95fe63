/*
 * Timer task that feeds a scripted stroke into the paint thread. Each run turns the current angle
 * into a point on a three-petal rose curve around the surface center, plus a colour, and queues
 * both as a TouchSample. It then advances the angle until it passes PI. At that point the last
 * sample is marked as touch-up and the task cancels itself.
 */
package app.callbacks;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;

import android.graphics.Color;

import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;

import java.util.Date;
import java.util.TimerTask;

public class ColorDropTask extends TimerTask {
    public float centerX, centerY, radius;
    public MainActivity activity;
    public Date startDate;
    public double angle = 0.0;

    public ColorDropTask(MainActivity activity) {
        this.activity = activity;
        centerX = activity.surfaceView.width / 2f;
        centerY = activity.surfaceView.height / 2f;
        // The curve reaches 80% of the smaller half-dimension, so the surface width and height
        // must already be set before construction.
        radius = 0.8f * Math.min(centerX, centerY);
        startDate = new Date();
    }

    @Override
    public void run() {
        // Every sample carries the task's start time, not the time of this run.
        long timestampMillis = startDate.getTime();
        // Worked values at angle 0: the x and y offsets are 0.866 and 0.5 of the radius, and the
        // channels are 128, 17 and 238. Each channel is (sin+1)*127.5 rounded, so it stays within
        // 0..255.
        double[] p = {
                cos(3 * angle) * cos(angle + PI / 6),
                cos(3 * angle) * sin(angle + PI / 6),
                round((sin(2 * angle) + 1) * 255 / 2),
                round((sin(2 * (angle + 2 * PI / 3)) + 1) * 255 / 2),
                round((sin(2 * (angle + PI / 3)) + 1) * 255 / 2),
        };
        Integer color = Color.argb(0xff, (int) p[2], (int) p[3], (int) p[4]);

        boolean touchUp = false;
        // The sample uses the angle from before this step, so the first one is at 0. After about
        // 315 runs the angle exceeds PI.
        angle += 0.01;
        if (angle > Math.PI) {
            this.cancel();
            activity.surfaceView.timerRunning = false;
            touchUp = true;
        }

        MySurfaceView view = activity.surfaceView;

        TouchSample s = new TouchSample((int) (centerX + radius * p[0]), (int) (centerY + radius * p[1]), timestampMillis, touchUp, color);//define a touchSample
        // The final touch-up sample is still queued even though timerRunning was just cleared. If
        // something else clears the flag earlier, samples stop being queued.
        if (view.timerRunning || touchUp)
            view.paintThread.eventQueue.add(s);
    }
}
