package com.melnetor.util;

import android.app.Activity;
import android.hardware.Camera;

import com.melnetor.util.camera.CameraWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Opening the camera and the rotations between the sensor, the screen and the saved picture. */
public class CameraUtils {

    public static CameraWrapper openCamera(Activity activity, int cameraId) {
        CameraWrapper camera = new CameraWrapper(Camera.open(cameraId));
        CameraResourceManager.getInstance().opened(camera);
        return camera;
    }

    /** The screen's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    /** The preview rotation that shows the sensor's image upright (mirrored for the front camera). */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        Camera.CameraInfo info = info(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + displayRotation) % 360) % 360;
        }
        return (info.orientation - displayRotation + 360) % 360;
    }

    /** The rotation to store in the JPEG so it shows upright for the device's orientation. */
    public static int getPictureRotation(int cameraId, int deviceOrientation) {
        Camera.CameraInfo info = info(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - deviceOrientation + 360) % 360;
        }
        return (info.orientation + deviceOrientation) % 360;
    }

    /** A new photo's path in the save directory, named by its time. */
    public static String createFileName(long time) {
        return MediaStoreSaver.SAVE_DIRECTORY + "/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + ".jpg";
    }

    private static Camera.CameraInfo info(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }
}
