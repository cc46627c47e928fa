/*
 * Wraps one open android.hardware.Camera and forwards preview, focus, callback and capture calls
 * to it. The preview display has to be attached before startPreview is called. release() and
 * close() are kept apart so that a screen can stop its preview while the device stays open for the
 * next one.
 */
package com.melnetor.util.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The open android.hardware.Camera. release() only stops the preview: the device stays open (its
 * parameters readable, startPreview restarts it) until CameraResourceManager releases it.
 */
public class CameraWrapper {
    private final Camera camera;

    public CameraWrapper(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setParameters(Camera.Parameters p) {
        camera.setParameters(p);
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The checked IOException from attaching the surface is rethrown unchecked, so callers
            // need no try block, but a failure still stops them.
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

    /** A null buffer queues nothing. */
    public void addCallbackBuffer(byte[] buffer) {
        if (buffer != null) {
            // A queued buffer must hold one whole preview frame, and buffers only receive frames
            // while setPreviewCallbackWithBuffer is in use.
            camera.addCallbackBuffer(buffer);
        }
    }

    /** The postview callback is not used: the camera's three-callback takePicture is called. */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
            Camera.PictureCallback jpeg) {
        // After the shot the camera stops its own preview, which has to be restarted with
        // startPreview.
        camera.takePicture(shutter, raw, jpeg);
    }

    /** Stops the preview. */
    public void release() {
        // The wrapper stays usable afterwards, and startPreview starts the preview again.
        camera.stopPreview();
    }

    /** Gives the device back to the system (CameraResourceManager does this). */
    public void close() {
        // After this call the Camera object must not be used again.
        camera.release();
    }
}
