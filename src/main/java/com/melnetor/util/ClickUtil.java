package com.melnetor.util;

import android.os.SystemClock;

/** Throttles repeated taps: false within 500 ms of the last tap let through. */
public class ClickUtil {
    private static long lastClick = -500;

    public static boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
