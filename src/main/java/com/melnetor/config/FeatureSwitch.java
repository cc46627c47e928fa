/*
 * Reads a boolean switch by key from the private "feature_switch" preferences, answering false for
 * any key never written.
 */
package com.melnetor.config;

import android.content.Context;

/** Remote-style feature switches, stored as preferences; all off unless set. */
public class FeatureSwitch {
    public static final String HIDE_ART_FILTERS = "hide_art_filters";

    public static boolean isEnabled(Context context, String key) {
        return context.getSharedPreferences("feature_switch", Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
