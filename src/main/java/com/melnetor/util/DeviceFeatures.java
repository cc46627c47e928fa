package com.melnetor.util;

import android.hardware.Camera;

import com.melnetor.util.camera.CameraWrapper;

import java.util.List;

/** Device class by heap size and cores, and the camera features this app relies on. */
public class DeviceFeatures {
    private static final long MB = 1024 * 1024;

    public static boolean isHighDevice() {
        return Runtime.getRuntime().maxMemory() >= 256 * MB && Runtime.getRuntime().availableProcessors() >= 8;
    }

    public static boolean isMediumDevice() {
        return Runtime.getRuntime().maxMemory() >= 128 * MB && Runtime.getRuntime().availableProcessors() >= 4;
    }

    /** The open camera lists torch among its flash modes. */
    public static boolean isTorchSupported() {
        CameraWrapper camera = CameraResourceManager.getInstance().getCamera();
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** The front camera lights itself (torch); without it the screen's fill light is used. */
    public static boolean supportsFrontLight() {
        return isTorchSupported();
    }

    public static boolean usePreviewCallback() {
        return true;
    }
}
