/*
 * Connects the gallery-button RotateImageView to the inherited CameraHelper behaviour by calling
 * attach as soon as it is built.
 */
package com.solmevia.photo.thumbnail;

import android.content.res.Resources;

import com.solmevia.photo.camera.RotateImageView;
import com.solmevia.photo.helper.CameraHelper;

/**
 * The camera's gallery button showing the newest photo. The camera screen runs the loader and
 * hands each result to setThumbnail.
 */
public class ThumbnailController extends CameraHelper {

    public ThumbnailController(Resources resources, RotateImageView view, ThumbnailLoader loader) {
        attach(view);
    }
}
