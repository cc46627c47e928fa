/*
 * Writes JPEG photos into the shared DCIM/Camera collection. It first inserts a media store row
 * that describes the image: its name taken from the path, the relative folder, the MIME type, the
 * time taken and, when known, its size. It then opens the returned Uri and writes the bytes. The
 * bitmap overload compresses once, saves through the byte overload, and then copies the same bytes
 * to each extra output Uri. prepare() only makes sure the directory exists on disk.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;

/**
 * Saves photos into the photo directory through the media store: a new row named after the
 * path's file, then the JPEG bytes written through its Uri.
 */
public class MediaStoreSaver {
    /**
     * Absolute path of DCIM/Camera on primary external storage. Only the file name of a caller's
     * path is stored, so the rest of that path does not change where the row goes.
     */
    public static final String SAVE_DIRECTORY =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();

    public static void prepare() {
        new File(SAVE_DIRECTORY).mkdirs();
    }

    /**
     * Saves jpeg as the file named by path in SAVE_DIRECTORY; width and height are stored when
     * known (non-zero). No caller has a location to store. Returns the new media store Uri.
     */
    public static Uri save(ContentResolver resolver, String path, long time, Location location, byte[] jpeg,
                           int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        // This relative path, not SAVE_DIRECTORY, decides the folder the media store uses, so keep
        // the two pointing at the same place.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // A zero or negative size means unknown, and then the width and height columns are not
        // set.
        if (width > 0 && height > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        // The row has to exist before its Uri can be opened for writing.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write(resolver, uri, jpeg);
        return uri;
    }

    /**
     * Saves bitmap as a JPEG (quality 95) with its size, as save does, and writes the same JPEG to
     * each of outputs (a capture request's Uris). Returns the new media store Uri.
     */
    public static Uri save(ContentResolver resolver, String path, long time, Bitmap bitmap, Collection<Uri> outputs)
            throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality is 95 of 100. The same compressed bytes serve the media store row and every
        // extra output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        prepare();
        Uri uri = save(resolver, path, time, null, jpeg.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
        // Copying into a HashSet drops duplicate Uris, so each output is written once; the
        // original order is not kept.
        for (Uri output : new HashSet<Uri>(outputs)) {
            // toByteArray returns a fresh copy on every call.
            write(resolver, output, jpeg.toByteArray());
        }
        return uri;
    }

    private static void write(ContentResolver resolver, Uri uri, byte[] jpeg) throws IOException {
        // Each write opens its own stream, and the finally block closes it even when writing
        // throws.
        OutputStream out = resolver.openOutputStream(uri);
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }
    }
}
