package app.capture;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class SnapshotData {

    /**
     * When compress is true, only pngBytes holds the image and bitmap stays null. Otherwise the
     * bitmap is kept and pngBytes stays empty.
     */
    public SnapshotData(Bitmap bitmap, RectF bounds, Integer rotationQuarters, boolean compress) {
        pngBytes = new ByteArrayOutputStream();
        if (compress) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes);
        } else
            this.bitmap = bitmap;
        this.bounds = bounds;
        this.rotationQuarters = rotationQuarters;
    }

    public Bitmap bitmap;
    public RectF bounds;
    public ByteArrayOutputStream pngBytes;
    public Integer rotationQuarters;

}
