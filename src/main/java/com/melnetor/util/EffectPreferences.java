/*
 * Stores two camera effect switches, blur and vignette, as booleans in the private "effect_prefs"
 * preferences, so they survive restarts. Each getter reads its key with false as the default, and
 * each setter writes it back with apply(), which returns before the write reaches disk.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The camera's blur and vignette switches, kept between starts. */
public class EffectPreferences {
    private final SharedPreferences prefs;

    private EffectPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("effect_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Every call builds a new wrapper, but all of them read and write the same named preferences
     * file.
     */
    public static EffectPreferences getInstance(Context context) {
        return new EffectPreferences(context);
    }

    public boolean isBlurOn() {
        return prefs.getBoolean("blur", false);
    }

    public void setBlurOn(boolean on) {
        prefs.edit().putBoolean("blur", on).apply();
    }

    public boolean isVignetteOn() {
        return prefs.getBoolean("vignette", false);
    }

    public void setVignetteOn(boolean on) {
        prefs.edit().putBoolean("vignette", on).apply();
    }
}
