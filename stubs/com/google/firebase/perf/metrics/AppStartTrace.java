// Stand-in for Firebase Performance's AppStartTrace (plain stand-in, no service): keeps the last on-create/start/resume times per activity.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AppStartTrace {
    /** Per activity name: the last on-create, on-start and on-resume times (elapsedRealtime ms). */
    static final Map<String, long[]> times = new HashMap<String, long[]>();

    public static void setLauncherActivityOnCreateTime(String name) {
        set(name, 0);
    }

    public static void setLauncherActivityOnStartTime(String name) {
        set(name, 1);
    }

    public static void setLauncherActivityOnResumeTime(String name) {
        set(name, 2);
    }

    private static synchronized void set(String name, int which) {
        if (!times.containsKey(name)) {
            times.put(name, new long[3]);
        }
        times.get(name)[which] = SystemClock.elapsedRealtime();
    }
}
