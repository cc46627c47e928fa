// Stand-in for the thundersoft selfportrait library's FilePathGenerator: the file path of a photo saved at a time.
package com.thundersoft.hz.selfportrait.util;

import com.melnetor.util.MediaStoreSaver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilePathGenerator {
    public static String generatePath(long time) {
        return MediaStoreSaver.SAVE_DIRECTORY + "/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + ".jpg";
    }
}
