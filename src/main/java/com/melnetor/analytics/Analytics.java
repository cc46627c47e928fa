/*
 * Writes each event to the Android log under the tag Analytics, printing its parameter map through
 * the map's toString. onEvent and trackEvent take that same path. startTimer and stopTimer share
 * the static timers map, and stopTimer turns the elapsed milliseconds into a duration parameter.
 */
package com.melnetor.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one event logger: writes the event name and its parameters to the log and measures
 * durations. The other logger classes are other names for it.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Start times by key, guarded by the synchronized timer methods; an entry is removed when its
     * timer stops, so a second stopTimer for the same key logs nothing.
     */
    private static final Map<String, Long> timers = new HashMap<String, Long>();

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        logEvent(context, event, params);
    }

    public static synchronized void startTimer(String key) {
        timers.put(key, SystemClock.elapsedRealtime());
    }

    /** Logs the event {@code key} with the ms since its startTimer; nothing if it was not started. */
    public static synchronized void stopTimer(Context context, String key) {
        // remove both reads and clears the start time. Example: started at 500 ms and stopped at
        // 2,000 ms, the key is logged with duration=1500.
        Long start = timers.remove(key);
        if (start == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        logEvent(context, key, params);
    }
}
