package utils;

/** Drawable names of the quality menu, in the order of CaptureConfig.qualityValues. */
public final class QualityDrawables {
    public static final String[] names = {"quality_low", "quality_medium", "quality_high", "quality_best"};
}
