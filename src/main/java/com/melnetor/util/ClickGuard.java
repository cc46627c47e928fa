package com.melnetor.util;

import android.os.SystemClock;

/**
 * Throttles the pre-editor's bottom and save buttons separately (500 ms each); both are refused
 * while busy.
 */
public class ClickGuard {
    private static final long[] lastBottom = {-500};
    private static final long[] lastSave = {-500};
    private static boolean busy;

    public static boolean canClickBottom() {
        return !busy && pass(lastBottom);
    }

    public static boolean canClickSave() {
        return !busy && pass(lastSave);
    }

    public static void setBusy(Boolean value) {
        busy = value;
    }

    /** False within 500 ms of the last tap let through; last[0] keeps that tap's time. */
    static boolean pass(long[] last) {
        long now = SystemClock.elapsedRealtime();
        if (now - last[0] < 500) {
            return false;
        }
        last[0] = now;
        return true;
    }
}
