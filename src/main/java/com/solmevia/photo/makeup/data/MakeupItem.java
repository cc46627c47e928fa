/*
 * Names a makeup folder by a single path string. A leading slash means a downloaded folder on
 * disk; anything else is a path inside the assets. Validity, the name and the icon source are all
 * derived from that path, and equality and hashing use only the path.
 */
package com.solmevia.photo.makeup.data;

import android.app.Application;

import java.io.File;
import java.io.IOException;

/**
 * One makeup: a folder holding makeup.txt (its lip, cheek and eye colours) and icon.png, either in
 * the assets ("makeup_v2/Rose") or downloaded (an absolute path). Items are equal by path.
 */
public class MakeupItem {
    protected final Application app;
    private final String path;

    public MakeupItem(Application app, String path) {
        this.app = app;
        this.path = path;
    }

    public String getName() {
        // The last path segment, for example "makeup_v2/Rose" gives "Rose"; a path without a slash
        // is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /** True when the folder holds its colour file. */
    public boolean isValid() {
        // A leading slash marks a downloaded folder, which is checked on disk; anything else is
        // looked up in the assets.
        if (path.startsWith("/")) {
            return new File(path, "makeup.txt").isFile();
        }
        try {
            // Opening the asset is only a presence check, and the stream is closed at once.
            app.getAssets().open(path + "/makeup.txt").close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** What the list shows: the icon file, or the asset's URI. */
    public Object getIcon() {
        // Returns either a File or a String; both are passed to Glide's load in MakeListItemView.
        return path.startsWith("/") ? new File(path, "icon.png") : "file:///android_asset/" + path + "/icon.png";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MakeupItem && path.equals(((MakeupItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
