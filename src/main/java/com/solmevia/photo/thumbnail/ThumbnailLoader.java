/*
 * Queries the media store for image ids, newest date taken first, and builds a ThumbnailResult
 * from the first row. The bitmap for that row is requested at 64 density-independent pixels
 * square. Each load is bracketed by begin and end on the shared GalleryThumbnailManager.
 */
package com.solmevia.photo.thumbnail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.util.BitmapLoader;
import com.melnetor.util.GalleryThumbnailManager;

/** Finds the newest photo in the media store and decodes a small bitmap of it (run off the main thread). */
public class ThumbnailLoader {

    /** Null when there is no photo or it cannot be read. */
    public ThumbnailResult load(Activity activity, ContentResolver resolver) {
        GalleryThumbnailManager loads = GalleryThumbnailManager.getInstance(activity);
        // end runs in finally, so it follows begin on every path: an empty table, a null cursor,
        // or an exception.
        loads.begin();
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            // A null cursor and an empty result both mean there is no photo, so the method returns
            // null.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            // This converts 64 dp to pixels: at density 3.0 it is 192, used for both width and
            // height.
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            return new ThumbnailResult(uri, BitmapLoader.loadBitmap(uri, activity, size, size));
        } finally {
            loads.end();
        }
    }
}
