package app.capture;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class SnapshotData {

    /**
     * When compOut is true, only pngBytes holds the image and bitmap stays null. Otherwise the
     * bitmap is kept and pngBytes stays empty.
     */
    public SnapshotData(Bitmap bitmap, RectF rectF, Integer integer, boolean compOut) {
        pngBytes = new ByteArrayOutputStream();
        if (compOut) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes);
        } else
            this.bitmap = bitmap;
        bounds = rectF;
        index = integer;
    }

    public Bitmap bitmap;
    public RectF bounds;
    public ByteArrayOutputStream pngBytes;
    public Integer index;

}
