// Stand-in for the thundersoft selfportrait library's FilePathGenerator: the file path of a photo saved at a time.
package com.thundersoft.hz.selfportrait.util;

import com.melnetor.util.CameraUtils;

public class FilePathGenerator {
    public static String generatePath(long time) {
        return CameraUtils.createFileName(time);
    }
}
