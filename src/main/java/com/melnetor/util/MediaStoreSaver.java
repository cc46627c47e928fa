package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Saves photos: JPEG bytes to a file in the photo directory, then a row in the media store.
 */
public class MediaStoreSaver {
    public static final String SAVE_DIRECTORY =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();

    public static void prepare() {
        new File(SAVE_DIRECTORY).mkdirs();
    }

    /**
     * Writes jpeg (unless null: the file is already there) to path and registers it; width and
     * height are stored when known (non-zero). No caller has a location to store. Returns the new media store Uri.
     */
    public static Uri save(ContentResolver resolver, String path, long time, Location location, byte[] jpeg,
                           int width, int height) {
        if (jpeg != null) {
            CommonUtil.saveBytes(jpeg, path);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        if (width > 0 && height > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
