/*
 * Pins a single home-screen shortcut with a fixed id through ShortcutManager. hasShortcut scans
 * the pinned shortcuts for that id. create builds the ShortcutInfo and passes it to the launcher's
 * pin request, which the user may decline.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

/** The gallery shortcut on the home screen, pinned through the system's shortcut service. */
public class ShortcutCreator {
    private static final String ID = "gallery_shortcut";

    public static boolean hasShortcut(Activity activity) {
        for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (ID.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin the shortcut; without duplicate an existing one is kept. */
    public void create(Activity activity, String name, Intent intent, int iconRes, boolean duplicate) {
        if (!duplicate && hasShortcut(activity)) {
            return;
        }
        // A shortcut intent needs an action, so an intent without one is given ACTION_MAIN before
        // building.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        ShortcutInfo info = new ShortcutInfo.Builder(activity, ID).setShortLabel(name)
                .setIcon(Icon.createWithResource(activity, iconRes)).setIntent(intent).build();
        // No callback is passed, so the app is not told whether the pin was accepted. With
        // duplicate set to true, a new request reuses the same id.
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
    }
}
