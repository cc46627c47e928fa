/*
 * Creates a SurfaceView filling this layout as soon as the layout is built. Callers register
 * SurfaceHolder callbacks on it, so they learn when the surface is created, changed or destroyed
 * and can attach or detach the camera preview.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Holds the SurfaceView the camera preview is given to. */
public class SurfaceLayout extends FrameLayout {
    private final SurfaceView surfaceView;

    public SurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(SurfaceHolder.Callback callback) {
        surfaceView.getHolder().addCallback(callback);
    }
}
