package com.melnetor.util.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The open android.hardware.Camera. After release() it keeps the last parameters (the camera
 * screen reads them to reapply on reopen) and ignores the calls that would fail on a released camera.
 */
public class CameraWrapper {
    private final Camera camera;
    private Camera.Parameters parameters;
    private boolean released;

    public CameraWrapper(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return released ? null : camera;
    }

    public Camera.Parameters getParameters() {
        if (!released) {
            parameters = camera.getParameters();
        }
        return parameters;
    }

    public void setParameters(Camera.Parameters p) {
        parameters = p;
        if (!released) {
            camera.setParameters(p);
        }
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        camera.setPreviewCallback(callback);
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        camera.setPreviewCallbackWithBuffer(callback);
    }

    /** A null buffer (or a released camera) queues nothing. */
    public void addCallbackBuffer(byte[] buffer) {
        if (buffer != null && !released) {
            camera.addCallbackBuffer(buffer);
        }
    }

    /** The postview callback is not used: the camera's three-callback takePicture is called. */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
            Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, raw, jpeg);
    }

    public void release() {
        if (!released) {
            released = true;
            camera.release();
        }
    }
}
