/*
 * Forwards each event unchanged to Analytics.logEvent, adding nothing of its own.
 */
package com.melnetor.event;

import android.content.Context;
import com.melnetor.analytics.Analytics;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class EventLogger {
    public static void logEvent(Context context, String event) { Analytics.logEvent(context, event); }
}
