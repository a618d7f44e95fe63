package app.callbacks;

/** One touch point for the paint kernel; color, when set, overrides the pen for this stroke. */
public class TouchSample {
    public final int x, y;
    public final long time;
    public final boolean touchUp;
    public final Integer color;

    public TouchSample(int x, int y, long time, boolean touchUp) {
        this(x, y, time, touchUp, null);
    }

    public TouchSample(int x, int y, long time, boolean touchUp, Integer color) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.touchUp = touchUp;
        this.color = color;
    }
}
