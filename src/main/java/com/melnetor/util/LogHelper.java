/*
 * Thin static wrappers. Log lines go to Android's debug log, and the timing and trace pairs both
 * start and stop the same analytics timer, keyed by the given string.
 */
package com.melnetor.util;

import android.util.Log;

import com.melnetor.analytics.Analytics;

/** Debug log lines and timings; timings go to the analytics timer. */
public class LogHelper {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** The caller passes a format with one %d: {@code log(tag, "displayOrientation=%d", value)}. */
    public static void log(String tag, String format, int value) {
        // String.format uses the default locale, so the digits may be localized.
        Log.d(tag, String.format(format, value));
    }

    public static void startTiming(String key) {
        Analytics.startTimer(key);
    }

    public static void stopTiming(String key) {
        // The stop must use the same key as its start; the null first argument is passed on as is.
        Analytics.stopTimer(null, key);
    }

    public static void startTrace(String key) {
        Analytics.startTimer(key);
    }

    public static void stopTrace(String key) {
        Analytics.stopTimer(null, key);
    }
}
