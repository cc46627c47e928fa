/*
 * Turns the image by minus the device angle so it stays upright, either at once or as a 200 ms
 * rotation animation that starts on its own.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image button that turns its image upright for the device's orientation. */
public class RotateImageView extends ImageView {
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degrees, boolean animate) {
        if (animate) {
            animate().rotation(-degrees).setDuration(200);
        } else {
            setRotation(-degrees);
        }
    }
}
