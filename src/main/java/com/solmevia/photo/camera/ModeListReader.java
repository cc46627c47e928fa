/*
 * Returns the flash modes listed by the given camera parameters, or null when none are given;
 * Camera.Parameters itself gives null when flash is unsupported.
 */
package com.solmevia.photo.camera;

import android.hardware.Camera;

import java.util.List;

/** Reads the flash modes the open camera supports (null when it has no flash). */
public class ModeListReader {

    public List<String> read(Camera.Parameters parameters) {
        return parameters == null ? null : parameters.getSupportedFlashModes();
    }
}
