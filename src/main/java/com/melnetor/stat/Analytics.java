package com.melnetor.stat;

import android.content.Context;

import java.util.Map;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class Analytics {
    public static void onEvent(Context context, String event) { com.melnetor.analytics.Analytics.logEvent(context, event); }

    public static void onEvent(Context context, String event, Map<String, String> params) { com.melnetor.analytics.Analytics.logEvent(context, event, params); }
}
