package com.melnetor.collage;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The camera collages in assets/collage (folders named like "4_3_1_1"; the editor's "c_*"
 * templates are not camera collages): single shots first, then the grids.
 */
public class CollageStorage {

    public interface OnCollageChangedListener {
        void onCollageChanged();
    }

    private static CollageStorage instance;
    private final Context app;
    private final List<CollageSession> collages = new ArrayList<CollageSession>();
    private final List<OnCollageChangedListener> listeners = new ArrayList<OnCollageChangedListener>();

    private CollageStorage(Context context) {
        app = context.getApplicationContext();
        // The folder names (Robolectric's list also gives the files below them, "name/file").
        Set<String> names = new TreeSet<String>();
        try {
            for (String entry : context.getAssets().list("collage")) {
                names.add(entry.split("/")[0]);
            }
        } catch (IOException e) {
        }
        for (String name : names) {
            if (name.matches("\\d+_\\d+_\\d+_\\d+.*")) {
                collages.add(new CollageSession(context, name));
            }
        }
        Collections.sort(collages, (a, b) -> a.getCellCount() != b.getCellCount()
                ? a.getCellCount() - b.getCellCount() : b.getPath().compareTo(a.getPath()));
    }

    public static synchronized CollageStorage getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new CollageStorage(context);
        }
        return instance;
    }

    public List<CollageSession> getCollages() {
        return collages;
    }

    public int indexOf(CollageSession session) {
        return collages.indexOf(session);
    }

    public void addListener(OnCollageChangedListener listener) {
        listeners.add(listener);
    }

    /** Frees the collages' drawn images and has the lists rebuilt from storage. */
    public void flush() {
        for (CollageSession s : collages) {
            s.reset();
        }
        for (OnCollageChangedListener l : listeners) {
            l.onCollageChanged();
        }
    }
}
