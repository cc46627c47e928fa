package com.melnetor.util;

import com.melnetor.util.camera.CameraWrapper;

/** Knows the camera opened last, so a screen can make sure it is given back to the system. */
public class CameraResourceManager {
    private static final CameraResourceManager instance = new CameraResourceManager();
    private CameraWrapper camera;

    public static CameraResourceManager getInstance() {
        return instance;
    }

    void opened(CameraWrapper camera) {
        this.camera = camera;
    }

    /** Releases the last opened camera if it is still held. */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
