/*
 * Keeps a process-wide count of running thumbnail loads behind one monitor. A loader calls begin()
 * before its work and end() after it, and waitLoading() blocks until the count drops to zero.
 */
package com.melnetor.util;

import android.content.Context;

/**
 * Counts the gallery-thumbnail loads running in the background, so a new camera screen can wait
 * for one still running from the last screen.
 */
public class GalleryThumbnailManager {
    private static final GalleryThumbnailManager instance = new GalleryThumbnailManager();
    private int loads;

    /**
     * The context is not read; every caller gets the same static instance.
     */
    public static GalleryThumbnailManager getInstance(Context context) {
        return instance;
    }

    public synchronized void begin() {
        loads++;
    }

    public synchronized void end() {
        loads--;
        // Wakes every waiter, and each one rechecks the count in its loop.
        notifyAll();
    }

    public synchronized boolean isLoading() {
        return loads > 0;
    }

    public synchronized void waitLoading() throws InterruptedException {
        while (loads > 0) {
            wait();
        }
    }
}
