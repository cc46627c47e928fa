/*
 * A LinearLayout subclass with only the constructor used when inflating from XML, so layouts can
 * name it; its children and look come from the layout.
 */
package com.solmevia.photo.viewmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The camera's drop-down list of more settings (its items are in the camera's layout). */
public class TopMoreListView extends LinearLayout {
    public TopMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
