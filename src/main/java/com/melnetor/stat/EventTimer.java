package com.melnetor.stat;

import android.content.Context;
import com.melnetor.analytics.Analytics;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class EventTimer {
    public static void start(String key) { Analytics.startTimer(key); }

    public static void stop(Context context, String key) { Analytics.stopTimer(context, key); }
}
