package com.melnetor.tracking;

import android.content.Context;
import android.os.SystemClock;

import com.melnetor.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/** Counts uses within one session and logs the count with the time since the session began. */
public class SessionTracker {
    private final long startTime = SystemClock.elapsedRealtime();
    private int count;

    public void record() {
        count++;
    }

    public void report(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", String.valueOf(count));
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        Analytics.logEvent(context, "session", params);
    }
}
