/*
 * Passes a bare event name to Analytics.logEvent, with no parameters.
 */
package com.melnetor.analytics;

import android.content.Context;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class ActionLogger {
    public static void log(Context context, String event) { Analytics.logEvent(context, event); }
}
