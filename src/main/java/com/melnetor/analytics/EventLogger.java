/*
 * Passes an event and its parameter map straight to Analytics.logEvent, which writes both to the
 * log.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class EventLogger {
    public static void logEvent(Context context, String event, Map<String, String> params) { Analytics.logEvent(context, event, params); }
}
