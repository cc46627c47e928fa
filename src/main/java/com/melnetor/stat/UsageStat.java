package com.melnetor.stat;

import android.content.Context;
import com.melnetor.analytics.Analytics;

import java.util.Map;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class UsageStat {
    public static void logEventWithParams(Context context, String event, Map<String, String> params) { Analytics.logEvent(context, event, params); }
}
