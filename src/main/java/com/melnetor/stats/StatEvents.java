package com.melnetor.stats;

import android.content.Context;
import com.melnetor.analytics.Analytics;

import java.util.Collections;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class StatEvents {
    public static void onEvent(Context context, String event, String key, String value) { Analytics.logEvent(context, event, Collections.singletonMap(key, value)); }
}
