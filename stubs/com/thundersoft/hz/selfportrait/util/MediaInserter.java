// Stand-in for the thundersoft selfportrait library's MediaInserter: adds a saved JPEG to the media store.
package com.thundersoft.hz.selfportrait.util;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import com.melnetor.util.MediaStoreSaver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaInserter {
    /** Makes the photo directory. */
    public static void prepare() {
        MediaStoreSaver.prepare();
    }

    /** Hands the JPEG written at path to the media store; orientation and size are not stored. Returns the new Uri. */
    public static Uri insertImage(String path, long time, int orientation, long size, Location location,
                                  ContentResolver resolver) throws IOException {
        byte[] jpeg = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(jpeg);
        }
        return MediaStoreSaver.save(resolver, path, time, location, jpeg, 0, 0);
    }
}
