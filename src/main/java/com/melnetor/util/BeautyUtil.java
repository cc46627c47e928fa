package com.melnetor.util;

/**
 * The camera's separate beauty pass. The filter view does the smoothing itself, so the camera turns
 * this pass off (and resets it) whenever it resumes.
 */
public class BeautyUtil {
    private static boolean enabled;

    public static void beautifyUnInit() {
        enabled = false;
    }

    public static void setBeautifyEnabled(boolean on) {
        enabled = on;
    }
}
