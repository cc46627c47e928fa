/*
 * Stores camera settings in the "camera_settings" preferences through a per-application singleton.
 * Two values are kept only in memory: the filter count, used to reject a stored filter index that
 * is out of range, and the white-background switch. getFilterName ties these together by loading
 * the displayed filter list and clamping the stored index to it. The filter shown right now lives
 * in AppConfig, not here.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.solmevia.photo.AppConfig;

import java.util.List;

/** The camera's stored settings: filter, beauty level, timer, touch capture, last collage. */
public class CameraHelper {
    private static CameraHelper instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Stays MAX_VALUE until setFilterCount is called, so any stored index is accepted before then.
     */
    private int filterCount = Integer.MAX_VALUE;
    private boolean whiteBackground = true;

    private CameraHelper(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    /** One per application (a new application gets its own). */
    public static synchronized CameraHelper getInstance(Context context) {
        // Compares application contexts by identity, so the same app always gets the cached
        // object, and synchronized keeps two threads from creating two instances.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CameraHelper(context);
        }
        return instance;
    }

    /** 0..4, default 2. */
    public int getBeautyLevel() {
        return prefs.getInt("beauty_level", 2);
    }

    public void setBeautyLevel(int level) {
        // Stores whatever int it is given; keeping it within the level range is up to callers.
        prefs.edit().putInt("beauty_level", level).apply();
    }

    public int getDefaultFilterIndex() {
        return 0;
    }

    /** The filter shown now (the panels keep it in AppConfig.filterIndex). */
    public int getCurrentIndex() {
        return AppConfig.getInstance().filterIndex;
    }

    /** The stored filter, or the first one when it lies past the filter count. */
    public int getLastFilterIndex() {
        int index = prefs.getInt("filter_index", 0);
        // For example, after setFilterCount(10) a stored 12 gives 0, and a stored 9 gives 9.
        return index < filterCount ? index : 0;
    }

    public void setFilterIndex(int index) {
        prefs.edit().putInt("filter_index", index).apply();
    }

    public void setFilterCount(int count) {
        filterCount = count;
    }

    public String getFilterName() {
        FilterManager.init(context);
        List<Filter> filters = FilterManager.getDisplayFilterList();
        // The index is also clamped to the list. For example, with 5 filters, a stored 7 and the
        // count still at MAX_VALUE, this picks index 4.
        return filters.get(Math.min(getLastFilterIndex(), filters.size() - 1)).getName();
    }

    public int getDelaySeconds() {
        return prefs.getInt("delay_seconds", 0);
    }

    public void setDelaySeconds(int seconds) {
        prefs.edit().putInt("delay_seconds", seconds).apply();
    }

    public boolean isTouchCaptureOn() {
        return prefs.getBoolean("touch_capture", false);
    }

    public boolean isTouchCapture() {
        return isTouchCaptureOn();
    }

    public void setTouchCaptureOn(boolean on) {
        prefs.edit().putBoolean("touch_capture", on).apply();
    }

    public int getLastCollageIndex() {
        return prefs.getInt("collage_index", 0);
    }

    public int getCollageIndex() {
        return getLastCollageIndex();
    }

    public void setLastCollageIndex(int index) {
        prefs.edit().putInt("collage_index", index).apply();
    }

    /** Whether the lists lie on a white background (dark filter names; the default) or on the picture. */
    public void setWhiteBackground(boolean white) {
        // Held in memory only, so it goes back to white whenever a new instance is created.
        whiteBackground = white;
    }

    public boolean isWhiteBackground() {
        return whiteBackground;
    }
}
