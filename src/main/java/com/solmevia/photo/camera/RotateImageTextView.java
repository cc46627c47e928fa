/*
 * Sets the hint's size in sp and its text together, and shows or hides the brightness icon as the
 * left compound drawable.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solmevia.photo.R;

/** The hint over the preview: a text, with a brightness icon before it when asked. */
public class RotateImageTextView extends TextView {
    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSizeAndTxt(float sizeSp, String text) {
        setTextSize(sizeSp);
        setText(text);
    }

    public void setTextSizeAndTxt(int sizeSp, String text) {
        // The int overload forwards as float, so both kinds of callers get the same sp size.
        setTextSizeAndTxt((float) sizeSp, text);
    }

    public void setLightIconVisible(boolean visible) {
        // Resource id 0 means no drawable, which removes the icon.
        setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.hint_light_icon : 0, 0, 0, 0);
    }
}
