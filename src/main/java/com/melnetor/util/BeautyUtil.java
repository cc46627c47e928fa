package com.melnetor.util;

/**
 * The camera's separate beauty pass, which this app doesn't have: the filter view does the smoothing
 * itself, so turning the pass off and resetting it, as the camera does whenever it resumes, has nothing to do.
 */
public class BeautyUtil {

    public static void beautifyUnInit() {
    }

    public static void setBeautifyEnabled(boolean on) {
    }
}
