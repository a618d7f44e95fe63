package app.capture;

public final class CaptureConfig {
    /** Grid scale per quality index (view pixels per kernel cell), same order as QualityDrawables. */
    public static final float[] qualityValues = {4.0f, 3.0f, 2.0f, 1.5f};
    /** Inverts the colour channels and keeps alpha. */
    public static final float[] invertMatrix = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};
    /** Turns every line black and keeps its alpha. */
    public static final float[] outlineMatrix = {
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0};
}
