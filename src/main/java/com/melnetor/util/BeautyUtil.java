package com.melnetor.util;

/**
 * The camera's separate beauty pass. The filter view does the smoothing itself, so the camera turns
 * this pass off (and resets it) whenever it resumes.
 */
public class BeautyUtil {

    public static void beautifyUnInit() {
    }

    public static void setBeautifyEnabled(boolean on) {
    }
}
