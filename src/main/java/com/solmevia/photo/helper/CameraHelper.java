/*
 * Puts a bitmap on the camera's gallery button view, optionally fading it in. attach has to be
 * called before setThumbnail.
 */
package com.solmevia.photo.helper;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solmevia.photo.camera.RotateImageView;

/** Shows the newest photo's thumbnail on the camera's gallery button. */
public class CameraHelper {
    protected RotateImageView thumbnailView;

    public void attach(RotateImageView view) {
        thumbnailView = view;
    }

    /** animate: fade the new thumbnail in. */
    public void setThumbnail(Uri uri, Bitmap bitmap, boolean animate) {
        // Throws if attach has not been called yet.
        thumbnailView.setImageBitmap(bitmap);
        if (animate) {
            thumbnailView.setAlpha(0f);
            // Starts fully transparent and fades to opaque over 300 ms.
            thumbnailView.animate().alpha(1f).setDuration(300);
        }
    }
}
