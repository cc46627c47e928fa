/*
 * Maps an image's EXIF orientation tag to the rotation in degrees needed to show the image
 * upright.
 */
package com.melnetor.util;

import android.media.ExifInterface;

/** The rotation in degrees that an image's EXIF orientation asks for. */
public class ExifHelper {

    public static int getExifRotation(ExifInterface exif) {
        // A missing tag counts as normal, and the mirrored or transposed orientations also fall to
        // the default, giving 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
