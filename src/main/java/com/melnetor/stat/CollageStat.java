package com.melnetor.stat;

import android.content.Context;
import com.melnetor.analytics.Analytics;

import java.util.Map;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class CollageStat {
    public static void onEvent(Context context, String event) { Analytics.logEvent(context, event); }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) { Analytics.logEvent(context, event, params); }
}
