/*
 * Passes both timer calls straight to Analytics, so its timer keys are shared with every other
 * Analytics caller.
 */
package com.melnetor.analytics;

import android.content.Context;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class DurationLogger {
    public static void startTimer(String key) { Analytics.startTimer(key); }

    public static void stopTimer(Context context, String key) { Analytics.stopTimer(context, key); }
}
