package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.melnetor.analytics.Analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start-up steps, background work and small shared actions of the camera and makeup screens.
 */
public class AppInitHelper {

    /** Passed by the camera screen to initWithCallback; it has nothing to be told yet. */
    public interface InitCallback {
    }

    /** One worker for all background tasks, so they run one after another. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Runs task on the worker; the task posts its UI work to its own handler. */
    public static void execute(Activity activity, Runnable task, Handler handler) {
        worker.execute(task);
    }

    public static void runInBackground(Activity activity, Runnable task, Handler handler) {
        worker.execute(task);
    }

    /** 999 → "999", 1200 → "1.2K", 1500000 → "1.5M"; the tenths are cut, not rounded. */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        boolean millions = count >= 1000000;
        int tenths = count / (millions ? 100000 : 100);
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
        return number + (millions ? "M" : "K");
    }

    public static void initAppState(Context context) {
    }

    public static void initDeferred(Context context) {
        Analytics.logEvent(context, "app_init_deferred");
    }

    public static void initTracking(Activity activity) {
        Analytics.logEvent(activity, "app_open");
    }

    public static void initWithCallback(Activity activity, InitCallback callback) {
        Analytics.logEvent(activity, "camera_init");
    }

    public static void notifyCapture(Context context) {
        Analytics.logEvent(context, "camera_capture");
    }

    /** Stores a share unlock: type 1 unlocks the collage, type 2 the share-locked filters. */
    public static void onShareUnlocked(Activity activity, int type) {
        String key = type == 1 ? "isCollageFaceBookUnlocked" : "filterShareToUnlock";
        activity.getSharedPreferences("isCollageUnlocked", 0).edit().putBoolean(key, true).commit();
    }
}
