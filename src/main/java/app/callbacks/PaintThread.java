/*
 * Background render loop for the surface. While running, each frame drains queued TouchSamples
 * into the native kernel behind view.kernelAddress and advances it one step. It then tunes THETA
 * and either pulls the kernel image or performs a requested undo, before sleeping to hold about
 * one frame per frameDelayMs. Other threads feed it through the concurrent eventQueue and the
 * volatile running and resetRequested flags. running must be set true before start(), or the loop
 * ends at once.
 */
package app.callbacks;

import android.util.TypedValue;

import com.fenlelix.waterpaint.R;
import com.fenlelix.waterpaint.MainActivity;
import com.fenlelix.waterpaint.MySurfaceView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

//update the virtuals on background:Listen events, run a step and update kernel's output on surfaceView
public class PaintThread extends Thread {
    public final MySurfaceView view;
    public volatile boolean running;
    public volatile boolean resetRequested = false;
    /**
     * Filled by other threads, such as ColorDropTask, and drained here each frame.
     */
    public Queue<TouchSample> eventQueue = new ConcurrentLinkedQueue<>();
    public long frameDelayMs = 33;
    /**
     * Bounds and step for THETA, read as floats from dimension resources in the constructor.
     */
    public float maxTheta, minTheta, thetaStep;

    public PaintThread(MySurfaceView view) {
        view.clearPath(view.kernelAddress);
        this.view = view;
        TypedValue tv = new TypedValue();
        view.getResources().getValue(R.dimen.ksad_reward_author_icon_anim_start, tv, true);
        minTheta = tv.getFloat();
        view.getResources().getValue(R.dimen.ksad_reward_author_height, tv, true);
        maxTheta = tv.getFloat();
        view.getResources().getValue(R.dimen.mtrl_low_ripple_pressed_alpha, tv, true);
        thetaStep = tv.getFloat();
    }

    /**
     * Clears running and joins, retrying if interrupted, so it returns only after run has ended.
     * Calling it from this thread itself would block forever.
     */
    public void stopAndWait() {
        boolean retry = true;
        while (retry) {
            try {
                running = false;
                join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        long sleepTime = 0;
        long totalTime = 0;
        int count = 0;
        while (running) {
            long start = System.nanoTime();

            // Nothing is drawn or drained until the view has a nonzero kernel address.
            if (view.kernelAddress != 0) {
                //FLUSH ALL
                while (true) {
                    TouchSample s = eventQueue.poll();
                    if (s == null) break;
                    // A sample's own colour is set before its draw call, so samples without one
                    // keep the current colour.
                    if (s.color != null) {
                        view.setColor(view.kernelAddress, s.color);
                    }
                    view.MouseDraw(view.kernelAddress, s.x, s.y, s.time, s.touchUp);
                    if (s.color != null && s.touchUp) {//if touch up,return to the color stored in preferences
                        view.setColor(view.kernelAddress, view.prefs.getInt("color", 0));
                    }
                }
                if (view.step(view.kernelAddress) == 0) {
                    // The drying rate is squared, so 0.5 gives 0.25.
                    float d = (float) Math.pow(view.prefs.getFloat("drying_rate", 0), 2);
                    view.smoothMass(view.kernelAddress, view.prefs.getFloat("init_mass", 0), d);
                }
                //adjust THETA: lower it while frames have time to spare, raise it otherwise
                float THETA = view.prefs.getFloat("THETA", minTheta);
                // sleepTime comes from the previous frame. The first frame counts as having no
                // spare time, so THETA rises. The result is saved back to preferences each frame.
                THETA = sleepTime > 0 ? Math.max(THETA - thetaStep, minTheta) : Math.min(THETA + thetaStep, maxTheta);
                view.prefs.edit().putFloat("THETA", THETA).apply();
                if (!resetRequested) {
                    view.get_image_from_kernel();
                } else {
                    // Undo runs here, between kernel steps. The restored scene is then drawn into
                    // the view, and the mass is reset with factor 1.
                    MySurfaceView.scene.undo(view);
                    MySurfaceView.scene.drawTo(view.canvas);
                    view.copyBitmapToBuffer();
                    view.smoothMass(view.kernelAddress, view.prefs.getFloat("init_mass", 0), 1f);
                    resetRequested = false;
                }
                view.postInvalidate();
            }
            //calculate sleepTime
            long elapsed = (System.nanoTime() - start) / 1000000;
            // Example: at 33 ms per frame, a 20 ms frame sleeps 13 ms. A frame of 33 ms or more
            // doesn't sleep, which makes THETA rise on the next frame.
            sleepTime = frameDelayMs - elapsed;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            //calculate mean frames per second in the last 2 seconds
            count++;
            totalTime += (System.nanoTime() - start) / 1000000;
            if (totalTime > 2000) {
                // Frame time includes the sleep. For example, 60 frames in 2010 ms give about 29.9
                // fps, so VisibilityRunnable gets 1; below 10 fps it gets 0.
                double fpsValue = 1000 * count / (double) totalTime;
                System.out.println(fpsValue);
                if (fpsValue < 10) {
                    ((MainActivity) view.getContext()).runOnUiThread(new VisibilityRunnable(this,0));
                } else {
                    ((MainActivity) view.getContext()).runOnUiThread(new VisibilityRunnable(this,1));
                }
                count = 0;
                totalTime = 0;
            }
        }
    }
}
