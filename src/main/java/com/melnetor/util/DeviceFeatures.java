package com.melnetor.util;

/** Device class by heap size and cores, and the camera features this app relies on. */
public class DeviceFeatures {
    private static final long MB = 1024 * 1024;

    public static boolean isHighDevice() {
        return Runtime.getRuntime().maxMemory() >= 256 * MB && Runtime.getRuntime().availableProcessors() >= 8;
    }

    public static boolean isMediumDevice() {
        return Runtime.getRuntime().maxMemory() >= 128 * MB && Runtime.getRuntime().availableProcessors() >= 4;
    }

    public static boolean isTorchSupported() {
        return true;
    }

    public static boolean supportsFrontLight() {
        return true;
    }

    public static boolean usePreviewCallback() {
        return true;
    }
}
