// Stand-in for the thundersoft selfportrait library's MediaInserter: registers a saved JPEG in the media store.
package com.thundersoft.hz.selfportrait.util;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import com.melnetor.util.MediaStoreSaver;

public class MediaInserter {
    /** Makes the photo directory. */
    public static void prepare() {
        MediaStoreSaver.prepare();
    }

    /** The file at path is already written; orientation and size are not stored. Returns the new Uri. */
    public static Uri insertImage(String path, long time, int orientation, long size, Location location,
                                  ContentResolver resolver) {
        return MediaStoreSaver.save(resolver, path, time, location, null, 0, 0);
    }
}
