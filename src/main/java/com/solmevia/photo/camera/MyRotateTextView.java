/*
 * Rotates this text view by minus the device angle, so at 90 degrees it turns to -90 and its text
 * reads upright.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text (the self-timer's seconds) kept upright as the device turns. */
public class MyRotateTextView extends TextView {

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degrees) {
        setRotation(-degrees);
    }
}
