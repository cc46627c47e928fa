/*
 * Keeps image rows in an in-memory list under the media store authority, so app code that inserts
 * into, queries or opens files through the media store runs in Robolectric tests. Rows enter
 * through insert, either directly or via add. Each row goes to the head of the list, so every
 * query returns rows newest first, and rows get ids 1, 2, 3 in insertion order. query filters by a
 * numeric id at the end of the Uri and by one column equality. openFile reuses query to find a
 * row's path, then opens that file.
 */
package com.melnetor.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.melnetor.util.MediaStoreSaver;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The media store for tests: image rows kept in memory, newest first; a query takes an id Uri
 * or a selection of one "column=?". Register with {@link #install()}.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * The newest row is at index 0. A row's _ID is its insertion count, so with n rows the ids run
     * from n down to 1 along the list.
     */
    private final List<ContentValues> rows = new ArrayList<ContentValues>();

    public static FakeMediaProvider install() {
        // Robolectric creates the provider, calls onCreate and registers it for the media store
        // authority, so the app's resolver reaches this same instance that tests then fill through
        // add.
        return Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo at path in the album bucketName; returns its content Uri. */
    public Uri add(String path, int bucketId, String bucketName) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, path);
        values.put(Media.BUCKET_ID, bucketId);
        values.put(Media.BUCKET_DISPLAY_NAME, bucketName);
        // Goes through insert so the row gets its id and list position exactly as an app insert
        // would.
        return insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A row saved through the media store (no path given) gets its file in the photo directory. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // For example, DISPLAY_NAME "x.jpg" with no DATA gets SAVE_DIRECTORY + "/x.jpg". The
        // passed ContentValues object itself is changed and kept as the row.
        if (!values.containsKey(Media.DATA)) {
            values.put(Media.DATA, MediaStoreSaver.SAVE_DIRECTORY + "/" + values.getAsString(Media.DISPLAY_NAME));
        }
        // The id is computed before the row is added: the first row gets 1, the third gets 3. Ids
        // are never reused, because delete removes nothing.
        values.put(Media._ID, rows.size() + 1);
        rows.add(0, values);
        // After the add, rows.size() equals the id just stored, so the Uri points at this row. The
        // uri argument is not read; every row lands under EXTERNAL_CONTENT_URI.
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A last segment made of digits, as in .../media/2, becomes an id filter. A table Uri such
        // as .../media ends in a non-digit segment, so it matches every row.
        String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        for (ContentValues row : rows) {
            // Both filters must hold. The selection must be "column=?" with its value in args[0],
            // and the text before '=' is used as the column name. With a null selection, args is
            // never read, so it may be null; projection must not be null, since its length sizes
            // each row.
            if ((id == null || id.equals(row.getAsString(Media._ID))) && (selection == null
                    || args[0].equals(row.getAsString(selection.substring(0, selection.indexOf('=')))))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column the row lacks yields null in that cell.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The Uri must match a row: if the cursor is empty, moveToFirst leaves no row for
        // getString to read.
        Cursor row = query(uri, new String[] {Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        // Creates the missing directory, so a row just inserted without an existing file can be
        // opened for writing. parseMode turns a mode such as "w" or "r" into open flags.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as a JPEG image, whatever it points at.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // No row is ever removed or changed; callers always see a count of zero.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
