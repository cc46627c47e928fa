package com.melnetor.stat;

import android.content.Context;
import com.melnetor.analytics.Analytics;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class PageStat {
    public static void logEvent(Context context, String event) { Analytics.logEvent(context, event); }
}
