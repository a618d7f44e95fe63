/*
 * Sets the ImageDecoder target size from the decoded header so the bitmap lands near
 * viewportMinDim. An image larger than it on both sides is shrunk so its shorter side equals it;
 * an image with either side below half of it is enlarged so its shorter side equals half of it;
 * any other size is left alone.
 */
package app.capture;

import android.graphics.ImageDecoder;
import android.util.Size;

public final class ScaleHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public ScaleHeaderListener(
        final long viewportMinDim,
        final float scaleFactor) {
        this.viewportMinDim = viewportMinDim;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        final long viewportMinDim = this.viewportMinDim;
        final boolean bitmapLowerThanViewport = info.getSize().getWidth() < viewportMinDim / 2.0F
            || info.getSize().getHeight() < viewportMinDim / 2.0F;
        final boolean bitmapHigherThanViewport = info.getSize().getWidth() > viewportMinDim && info.getSize()
            .getHeight() > viewportMinDim;
        if (bitmapHigherThanViewport || bitmapLowerThanViewport) {
            // E.g. with viewportMinDim 1000, 4000x3000 gives scale 1/3 and target 1333x1000, while
            // 300x400 gives 1000/300/2≈1.67 and target 500x667.
            float scale = viewportMinDim / (float) Math.min(info.getSize()
                .getWidth(), info.getSize()
                .getHeight());
            if (bitmapLowerThanViewport) {
                scale /= 2;
            }
            final int scaledWidth = Math.round(scale * (float) info.getSize()
                .getWidth());
            final int scaledHeight = Math.round(scale * (float) info.getSize()
                .getHeight());
            decoder.setTargetSize(scaledWidth, scaledHeight);
        }
    }

    public final long viewportMinDim;
}
