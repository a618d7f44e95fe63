/*
 * Static helpers for capturing, loading, saving and turning images. createCaptureUri makes a
 * temporary JPEG under the app's external Pictures folder, exposes it through a FileProvider URI
 * and stores that URI string in the "capture_file" preferences. decodeBitmap loads an image URI
 * scaled toward the remote-config value viewport_min_dim: before Android P it uses BitmapFactory
 * sampling, and from P on it uses ImageDecoder with ScaleHeaderListener. saveBitmap writes a
 * bitmap as PNG or JPEG into Pictures/dir, through MediaStore on Q and later or through a plain
 * file before Q. rotateBitmap turns a bitmap to fit an orientation.
 */
package app.capture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.icu.text.SimpleDateFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import base.HostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

public final class ImageUtils {
    /**
     * The authority is the package name plus ".provider", so getUriForFile succeeds only if a
     * FileProvider with that authority is declared; createTempFile puts a random part between the
     * timestamp prefix and ".jpg".
     */
    public static Uri createCaptureUri(HostActivity host) throws IOException {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final String imageFileName = "CAPTURE_" + timeStamp + "_";
        final File storageDir = host.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imageFile.deleteOnExit();
        Uri captureUri = FileProvider.getUriForFile(host, host.getApplicationContext()
                .getPackageName() + ".provider", imageFile);
        final SharedPreferences.Editor editor = host.getSharedPreferences("capture_file", Context.MODE_PRIVATE)
            .edit();
        // apply commits asynchronously, so the value is visible in memory at once but may reach
        // disk later.
        editor.putString("file_uri", captureUri.toString())
            .apply();
        return captureUri;
    }

    public static Bitmap decodeBitmap(final app.callbacks.StylePickerActivity activity, Uri uri) throws IOException {
        final long viewportMinDim = activity.remoteConfig.getLong("viewport_min_dim");
        Bitmap bitmap;
        // Before P the URI is opened twice: the first pass with inJustDecodeBounds only fills
        // outWidth and outHeight, and it consumes that stream, so a fresh stream is opened for the
        // real decode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = activity.getContentResolver()
                .openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = activity.getContentResolver()
                .openInputStream(uri);
            int factor = 1;
            // The factor doubles while both sides still exceed factor times viewportMinDim; e.g.
            // 4000x3000 with viewportMinDim 1000 stops at 4 (4000 is not above 4000) and decodes
            // to about 1000x750.
            while (options.outWidth > factor * viewportMinDim && options.outHeight > factor * viewportMinDim) {
                factor *= 2;
            }
            options.inSampleSize = factor;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }
            // A file the decoder cannot read gives null, which the caller treats as nothing loaded.
            final boolean bitmapLowerThanViewport = bitmap != null &&
                (bitmap.getWidth() < viewportMinDim / 2.0F || bitmap.getHeight() < viewportMinDim / 2.0F);
            if (bitmapLowerThanViewport) {
                // A small result is enlarged so its shorter side becomes half of viewportMinDim;
                // e.g. 300x400 with viewportMinDim 1000 gives scale 1000/600≈1.67, so about
                // 500x667.
                final float scaleFactor = viewportMinDim / (float) (2 * Math.min(bitmap.getWidth(), bitmap.getHeight()));
                final Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } else {
            ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), uri);
            // ImageDecoder reads the header first, and the listener sets the target size before
            // any pixels are decoded.
            ImageDecoder.OnHeaderDecodedListener headerDecodedListener = new ScaleHeaderListener(viewportMinDim, 2.0F);
            bitmap = ImageDecoder.decodeBitmap(source, headerDecodedListener);
        }
        return bitmap;
    }

    /**
     * Quality 100 is passed for both formats; PNG is lossless and ignores it. On Q and later the
     * name is used as the display name as given, while before Q the file name gets "." plus the
     * suffix.
     */
    public static Uri saveBitmap(
        final HostActivity screenHandle,
        final Bitmap bmp,
        final String dir,
        final String name,
        final boolean jpeg) throws IOException {
        Uri pngUri = null;
        String upd_name = "";
        String suffix = "png";
        if (jpeg) {
            suffix = "jpeg";
        }
        OutputStream fos;
        Bitmap.CompressFormat compressType = Bitmap.CompressFormat.PNG;
        if (jpeg) {
            compressType = Bitmap.CompressFormat.JPEG;
        }
        File file = null;
        // From Q on, a MediaStore row under Pictures/dir is inserted and written through its
        // content URI; no File is made, so the scan step below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = screenHandle.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + suffix);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dir);
            pngUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(pngUri);
        } else {
            final File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File subdir = new File(pics, dir);

            if (!subdir.exists()) {
                subdir.mkdirs();
            }

            upd_name = name + "." + suffix;
            file = new File(subdir, upd_name);
            // Passing false truncates any existing file with the same name.
            fos = new FileOutputStream(file, false);
        }

        bmp.compress(compressType, 100, fos);
        fos.flush();
        fos.close();

        // Only the pre-Q branch sets file; the scan adds the new file to the media index, and the
        // URI returned is then a file URI rather than the content URI of the MediaStore branch.
        if (file != null) {
            final String scanSrc = file.toString();
            MediaScannerConnection.scanFile(screenHandle,
                new String[]{scanSrc},
                null,
                null);
            pngUri = Uri.fromFile(file);
        }
        return pngUri;
    }

    /**
     * Portrait turns a wider-than-tall bitmap by 90 degrees. Landscape turns a
     * taller-than-wide one by -90. Square bitmaps and any other value return the same instance.
     */
    public static Bitmap rotateBitmap(Bitmap fromBitmap, final int withOrientation) {
        Matrix matrix = new Matrix();
        float angle = 0.0F;
        if (fromBitmap.getHeight() < fromBitmap.getWidth() && withOrientation == Configuration.ORIENTATION_PORTRAIT) {
            angle = 90;
        }
        if (fromBitmap.getHeight() > fromBitmap.getWidth() && withOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            angle = -90;
        }
        if (angle != 0.0F) {
            matrix.setRotate(angle);

            // Rotating by 90 or -90 swaps the dimensions, e.g. 400x300 in portrait becomes
            // 300x400; filter true smooths the resampling.
            fromBitmap = Bitmap.createBitmap(fromBitmap,
                0,
                0,
                fromBitmap.getWidth(),
                fromBitmap.getHeight(),
                matrix,
                true);
        }
        return fromBitmap;
    }

}
