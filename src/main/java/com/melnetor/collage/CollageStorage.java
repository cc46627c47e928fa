/*
 * Builds, once per application context, the sorted list of camera collage sessions from the folder
 * names under the collage assets, and keeps a list of listeners. Callers get the shared instance
 * from getInstance and read or index the live list. Calling flush resets every session's drawn
 * state, then tells each registered listener, in registration order, that the collages changed.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera collages in assets/collage (folders named like "4_3_1_1"; the editor's "c_*"
 * templates are not camera collages): single shots first, then the grids.
 */
public class CollageStorage {

    public interface OnCollageChangedListener {
        void onCollageChanged();
    }

    /**
     * Shared instance; getInstance replaces it whenever it is given a context whose application
     * context differs from the one it was built with.
     */
    private static CollageStorage instance;
    private final Context app;
    private final List<CollageSession> collages = new ArrayList<CollageSession>();
    private final List<OnCollageChangedListener> listeners = new ArrayList<OnCollageChangedListener>();

    private CollageStorage(Context context) {
        app = context.getApplicationContext();
        for (String name : CommonUtil.listAssets(context, "collage")) {
            // Keeps names that start with four underscore-separated numbers; anything may follow,
            // so "4_3_1_1" and "4_3_1_1b" pass while "c_1" does not.
            if (name.matches("\\d+_\\d+_\\d+_\\d+.*")) {
                collages.add(new CollageSession(context, name));
            }
        }
        Collections.sort(collages, new Comparator<CollageSession>() {
            @Override
            public int compare(CollageSession a, CollageSession b) {
                // Fewer cells sort first; equal cell counts sort by path in reverse order, so "b"
                // comes before "a".
                return a.getCellCount() != b.getCellCount()
                        ? a.getCellCount() - b.getCellCount() : b.getPath().compareTo(a.getPath());
            }
        });
    }

    public static synchronized CollageStorage getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new CollageStorage(context);
        }
        return instance;
    }

    public List<CollageSession> getCollages() {
        // The live list, not a copy; changes made through it are seen by indexOf and flush.
        return collages;
    }

    public int indexOf(CollageSession session) {
        return collages.indexOf(session);
    }

    public void addListener(OnCollageChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnCollageChangedListener listener) {
        listeners.remove(listener);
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
