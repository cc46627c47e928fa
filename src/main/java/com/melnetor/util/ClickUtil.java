package com.melnetor.util;

/** Throttles repeated taps: false within 500 ms of the last tap let through. */
public class ClickUtil {
    private static final long[] lastClick = {-500};

    public static boolean canClick() {
        return ClickGuard.pass(lastClick);
    }
}
