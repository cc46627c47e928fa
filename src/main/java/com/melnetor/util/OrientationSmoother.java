/*
 * A stateless helper. The caller keeps the last result and passes it back in as last.
 */
package com.melnetor.util;

import android.view.OrientationEventListener;

/**
 * Rounds a device orientation to 0/90/180/270, keeping the last value until the device has turned
 * 50 degrees away from it, so the controls do not flip back and forth near 45 degrees.
 */
public class OrientationSmoother {

    public static int smooth(int orientation, int last) {
        if (last != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - last);
            // Distance is measured around the circle. For example, last 0 and orientation 340 give
            // min(340, 20) = 20, which is under 50, so 0 is kept.
            if (Math.min(dist, 360 - dist) < 50) {
                return last;
            }
        }
        // Rounds to the nearest multiple of 90. For example, 130 gives 175 / 90 * 90 = 90, and 330
        // gives 360, which wraps to 0.
        return ((orientation + 45) / 90 * 90) % 360;
    }
}
