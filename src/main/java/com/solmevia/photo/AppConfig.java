/*
 * The app's single settings object. It wraps the "app_config" preferences with typed getters and
 * setters, and it also carries in-memory fields that screens share while the process lives: screen
 * size, current filter, pending capture Uris and various flags. init must run before getInstance
 * is used, or getInstance returns null. Some writes use commit, which blocks until the value is
 * stored, while others use apply, which returns at once.
 */
package com.solmevia.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings and shared state: one instance over the "app_config" preferences, made by
 * {@link PhotoApplication} before any screen starts.
 */
public class AppConfig {
    /**
     * Null until the first init, and replaced on every later init.
     */
    private static AppConfig instance;

    private final SharedPreferences prefs;
    /**
     * Capture output Uris, kept in memory only. getCaptureUris returns this list itself, so
     * callers see later additions and clears.
     */
    private final List<Uri> captureUris = new ArrayList<Uri>();

    public Context appContext;
    public Context context;
    public int screenWidth;
    /**
     * Unlike screenWidth this is a float, although both come from the display metrics in pixels.
     */
    public float screenHeight;
    public int displayWidth;
    public int displayHeight;
    public int filterIndex;
    public boolean flashSupported;
    public boolean helpFromHome;
    public boolean isWatermarkReset;
    public boolean showWatermark;
    /**
     * Starts true, while the other boolean flags start false.
     */
    public boolean firstWatermark = true;
    public boolean cameraStartedFromIntent;
    public boolean contestJoined;
    public String sendPath;

    private AppConfig(Context context) {
        appContext = context.getApplicationContext();
        // Both context fields hold the application context, so keeping this object does not keep a
        // screen alive.
        this.context = appContext;
        prefs = appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // Read once here, at creation, from the metrics in effect at that moment.
        screenHeight = metrics.heightPixels;
    }

    public static void init(Context context) {
        instance = new AppConfig(context);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /** The content server's base URL, without a trailing slash. */
    public String getServerUrl() {
        // A stored URL overrides the one in the string resource.
        return prefs.getString("server_url", appContext.getString(R.string.content_server_url));
    }

    public void setServerUrl(String url) {
        // commit writes synchronously, so the new URL is stored before this returns.
        prefs.edit().putString("server_url", url).commit();
    }

    /** True only after a purchase of the ad-free option was stored. */
    public boolean isAdFree() {
        return prefs.getBoolean("ad_free_purchased", false);
    }

    public int getInt(String key) {
        // Missing keys read as 0.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** A one-time flag: true until it has been asked for once. */
    public boolean isFlagSet(String key) {
        // The default true makes the first ask for a key return true and store false, so later
        // asks return false. For example, first_start is true on the first launch only, and
        // setFlag(key, true) arms the flag again.
        boolean set = prefs.getBoolean(key, true);
        if (set) {
            putBoolean(key, false);
        }
        return set;
    }

    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean hasMoreNewPoint() {
        return prefs.getBoolean("camera_top_more", true);
    }

    public boolean isFirstLaunch() {
        // A missing value counts as 1, so this stays true until some other int is stored under the
        // key.
        return prefs.getInt("isFirstLaunchInMain", 1) == 1;
    }

    public boolean isFirstStart() {
        return isFlagSet("first_start");
    }

    public boolean isTagSeen(String tag) {
        return prefs.getBoolean("tag_seen_" + tag, false);
    }

    public void markTagSeen(String tag) {
        // Stored under "tag_seen_" plus the tag, so each tag gets its own key, and a tag never
        // marked reads as unseen.
        putBoolean("tag_seen_" + tag, true);
    }

    public void clearNewTag(String tag) {
        markTagSeen(tag);
    }

    public boolean isNewTagVisible(String tag) {
        return !isTagSeen(tag);
    }

    public boolean isNewTagShown(String tag) {
        return isNewTagVisible(tag);
    }

    public void setWatermarkState(int state) {
        putInt("watermark_state", state);
    }

    public boolean isWatermarkOn() {
        // Only state 1 counts as on; any other int, including the default 0, is off.
        return prefs.getInt("watermark_state", 0) == 1;
    }

    public boolean hasWatermark() {
        return isWatermarkOn();
    }

    public boolean getWatermark() {
        return isWatermarkOn();
    }

    public boolean isWatermarkEnabled() {
        return isWatermarkOn();
    }

    public boolean isAutoShowWatermark() {
        // Reads the in-memory field, not the preferences, so the value goes back to false with
        // each new process.
        return showWatermark;
    }

    public int getWatermarkIndex() {
        // Defaults to 1 when no index has been stored.
        return prefs.getInt("watermark_index", 1);
    }

    public void setWatermarkIndex(int index) {
        putInt("watermark_index", index);
    }

    public boolean isSaveOriginal() {
        return prefs.getBoolean("save_original", false);
    }

    public boolean isFastSelfieEnabled() {
        return prefs.getBoolean("fast_selfie", false);
    }

    public boolean shouldMirror() {
        return prefs.getBoolean("mirror", true);
    }

    public boolean isVoteAnimationNew() {
        return prefs.getBoolean("vote_animation_new", true);
    }

    public float getRotationOffset(int cameraId) {
        // One offset per camera id, defaulting to 0 degrees.
        return prefs.getFloat("rotation_offset_" + cameraId, 0f);
    }

    public void saveRotation(int cameraId, float degrees) {
        prefs.edit().putFloat("rotation_offset_" + cameraId, degrees).commit();
    }

    public void setCaptureMode(int mode) {
    }

    public void addCaptureUri(Uri uri) {
        captureUris.add(uri);
    }

    public void clearCaptureUris() {
        captureUris.clear();
    }

    public List<Uri> getCaptureUris() {
        return captureUris;
    }

    public String getMakeupPath() {
        return prefs.getString("makeup_path", null);
    }

    public void setMakeupPath(String path) {
        prefs.edit().putString("makeup_path", path).apply();
    }

    public boolean isBeautyContestEnabled(Context context) {
        return true;
    }

    public boolean isMakeupEnabled() {
        return true;
    }

    /** Values one screen leaves for the next one (the share screens' "path" and "from_type"). */
    public void setAppTempData(String key, String value) {
        // The "temp_" prefix keeps these values from clashing with other keys in the same file.
        // commit makes sure the value is stored before the next screen reads it.
        prefs.edit().putString("temp_" + key, value).commit();
    }

    public void setAppTempInt(String key, int value) {
        prefs.edit().putInt("temp_" + key, value).commit();
    }

    public int getAppTempInt(String key) {
        // 0 means nothing was left, which MainActivity treats as no action.
        return prefs.getInt("temp_" + key, 0);
    }
}
