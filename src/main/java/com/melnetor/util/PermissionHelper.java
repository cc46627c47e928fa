/*
 * Checks one runtime permission and, when it is missing, starts the system request and returns
 * false at once. The caller learns the user's answer only later, in its activity's result
 * callback, matched by the request code.
 */
package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * True when the permission is granted; otherwise asks for it (request code 1 for the camera, 10
 * for storage; the answer comes to the activity's onRequestPermissionsResult) and returns false.
 */
public class PermissionHelper {

    public static boolean checkCameraPermission(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, 1);
    }

    public static boolean checkStoragePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        // A granted permission returns without showing any dialog, so this can be called on every
        // start.
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Requests just this one permission. A caller that got false has to wait for the callback
        // before using the camera or storage.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
