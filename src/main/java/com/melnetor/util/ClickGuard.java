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
        return pass(lastBottom);
    }

    public static boolean canClickSave() {
        return pass(lastSave);
    }

    public static void setBusy(Boolean value) {
        busy = value;
    }

    private static boolean pass(long[] last) {
        long now = SystemClock.elapsedRealtime();
        if (busy || now - last[0] < 500) {
            return false;
        }
        last[0] = now;
        return true;
    }
}
