package com.melnetor.util;

import com.melnetor.util.camera.CameraWrapper;

/** Holds the camera opened last until it is given back to the system. */
public class CameraResourceManager {
    private static final CameraResourceManager instance = new CameraResourceManager();
    private CameraWrapper camera;

    public static CameraResourceManager getInstance() {
        return instance;
    }

    void opened(CameraWrapper camera) {
        this.camera = camera;
    }

    /** The camera opened last, or null once released. */
    public CameraWrapper getCamera() {
        return camera;
    }

    /** Releases the last opened camera (the device), if one is held. */
    public void release() {
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }
}
