package com.melnetor.stat;

import android.content.Context;
import com.melnetor.analytics.Analytics;

/** Another name for the app's one logger, com.melnetor.analytics.Analytics. */
public class SharePageStat {
    public static void onEvent(Context context, String event) { Analytics.logEvent(context, event); }
}
