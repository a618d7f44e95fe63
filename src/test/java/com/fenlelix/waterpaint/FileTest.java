/*
 * Exercises the file menu: saving to the media store, sharing, loading a chosen image and taking a
 * camera picture. Before each test MediaStoreHost is registered under the MediaStore authority
 * with failing cleared, and FileProvider's static root cache is emptied. fileMenu opens the menu
 * and picks an entry by tag; saved files are read back from MediaStoreHost.files, newest last, and
 * judged by counting strongly red pixels.
 */
package com.fenlelix.waterpaint;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileTest extends AppTest {

    @Before
    public void mediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        // Cleared so a failure forced by one test does not carry into the next.
        MediaStoreHost.failing = false;
        // FileProvider caches its roots statically; each test has new folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before its static map can be read.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static MainActivity fileMenu(MainActivity activity, String tag) {
        activity.handleToolbarItem(activity.optionsMenu.findItem(R.id.enterAlways));
        CanvasTest.pick(activity, tag);
        settle(0);
        return activity;
    }

    static int redPixels(Bitmap bitmap) {
        int count = 0;
        // Samples every second column and row, a quarter of the pixels; a pixel counts when red >
        // 200, green < 80 and alpha > 200, so the red stroke counts and white or transparent does
        // not.
        for (int x = 0; x < bitmap.getWidth(); x += 2)
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 80 && Color.alpha(p) > 200) count++;
            }
        return count;
    }

    static File newest() {
        // The last entry is the file written most recently.
        return MediaStoreHost.files.get(MediaStoreHost.files.size() - 1);
    }

    @Test
    public void saveWritesPngAndFlattenedJpeg() {
        MainActivity activity = CanvasTest.painted(this);
        fileMenu(activity, "save");
        // PNG is chosen first; it keeps transparency, so the unpainted corner reads alpha 0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.png_button)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        File png = newest();
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertTrue(redPixels(saved) > 20);
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));

        fileMenu(activity, "save");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);   // JPEG is the default
        File jpeg = newest();
        assertTrue(jpeg.getName().endsWith(".jpeg"));
        saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertTrue(redPixels(saved) > 20);
        // JPEG has no alpha, so the white background is flattened in; OR-ing 0x030303 allows
        // compression error in each channel's two low bits, e.g. 0xFFFDFEFC reads as white.
        assertEquals(Color.WHITE, saved.getPixel(0, 0) | 0x030303);   // the background

        // With the store failing, the save must show no toast at all.
        MediaStoreHost.failing = true;
        ShadowToast.reset();
        fileMenu(activity, "save");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertNull(ShadowToast.getTextOfLatestToast());          // not saved, and not said to be
    }

    @Test
    public void shareOffersTheSavedImageThroughTheFileProvider() throws Exception {
        MainActivity activity = CanvasTest.painted(this);
        fileMenu(activity, "share");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        // The started intent is a chooser whose EXTRA_INTENT carries the image as EXTRA_STREAM,
        // through the app's provider authority and typed as JPEG.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenlelix.waterpaint.provider", uri.getAuthority());
        assertEquals("image/jpeg", send.getType());
        // Reading the URI back through the content resolver proves the provider serves the saved
        // image with the stroke in it.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(redPixels(BitmapFactory.decodeStream(in)) > 20);
        }
    }

    static Uri picture(Activity activity, File file) throws Exception {
        // Writes a 400 × 300 solid red PNG to file and returns its file URI.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void uploadLoadsTheChosenImageWithAnUndoStep() throws Exception {
        MainActivity activity = canvas(0, 0);
        // The history size before loading, so exactly one new undo step is expected from the
        // upload.
        int history = MySurfaceView.scene.history.size();
        fileMenu(activity, "upload");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = picture(activity, new File(activity.getCacheDir(), "upload.png"));
        // Delivering RESULT_OK with the picture's URI loads it into the scene's bitmap.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Color.RED, MySurfaceView.scene.bitmap.getPixel(10, 10));
        assertEquals(history + 1, MySurfaceView.scene.history.size());

        Bitmap before = MySurfaceView.scene.bitmap;
        // A null URI and an empty file must both be ignored, leaving the very same bitmap object
        // in place.
        activity.loadImageFromUri(null);
        File notAnImage = new File(activity.getCacheDir(), "bad.png");
        new FileOutputStream(notAnImage).close();
        activity.loadImageFromUri(Uri.fromFile(notAnImage));
        assertSame(before, MySurfaceView.scene.bitmap);
    }

    @Test
    public void captureAsksForTheCameraThenLoadsThePicture() throws Exception {
        MainActivity activity = canvas(0, 0);
        // The package manager reports a camera before capture is chosen.
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        fileMenu(activity, "capture");
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied camera permission must show that string resource as a toast.
        assertEquals(activity.getString(2131820631), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, capture starts ACTION_IMAGE_CAPTURE with an output URI.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fileMenu(activity, "capture");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where the output URI points, under the app's Pictures folder, and
        // RESULT_OK without data then loads it.
        File taken = new File(activity.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        picture(activity, taken);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.RED, MySurfaceView.scene.bitmap.getPixel(10, 10));
    }
}
