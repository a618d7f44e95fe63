/*
 * Mimics the media store for Robolectric tests. insert records a new file path in a static list
 * and returns a URI whose last segment is that file's index. openFile and query turn such a URI
 * back into the file through file(uri), so they only work after the matching insert. The list and
 * the failing flag are static, so every instance shares them and they outlast a single test unless
 * a test resets them.
 */
package com.fenlelix.waterpaint;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, which Robolectric lacks: each inserted image is a file. */
public class MediaStoreHost extends ContentProvider {
    /**
     * A file's position in this list is the id that insert appends to its URI; nothing here
     * removes entries.
     */
    public static final List<File> files = new ArrayList<>();
    /** Set by a test: the store then refuses to open its files, as a full device would. */
    public static boolean failing;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);   // insertImage gives none
        // With no relative path the image goes under the Pictures directory of external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), path == null ? Environment.DIRECTORY_PICTURES : path);
        dir.mkdirs();
        String type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        // The extension is the MIME type minus its first six characters, so image/png gives png
        // and image/jpeg gives jpeg; a missing MIME type throws NullPointerException.
        files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + "." + type.substring(6)));
        // size() - 1 is the index just added, so the first insert returns the given URI with /0
        // appended.
        return Uri.withAppendedPath(uri, String.valueOf(files.size() - 1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Checked before any file access, so a failing store refuses even files that exist.
        if (failing) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // One row with only the DATA column, whatever projection, selection or sort is asked for.
        cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
        return cursor;
    }

    static File file(Uri uri) {
        // A non-numeric last segment throws NumberFormatException and an index past the list
        // throws IndexOutOfBoundsException.
        return files.get(Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
