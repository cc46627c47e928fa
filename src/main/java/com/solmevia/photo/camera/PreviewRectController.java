/*
 * Computes the preview rect for the case without a filter view and hands it to the listener.
 * setPreviewSize and setRotation each store their value and report again. The rect starts at the
 * top left, is as wide as the surface, and is as tall as that width divided by the frame's aspect.
 * The listener is called later through the given handler, with a rect built from the surface width
 * at call time.
 */
package com.solmevia.photo.camera;

import android.graphics.RectF;
import android.os.Handler;

import com.melnetor.filter.FilterView;

/**
 * Where the camera frame shows on screen. With a filter view the frames are drawn by it and it
 * reports the rect itself (enabled); without one the frame fills the surface's width from the top,
 * turned by the display rotation, and this reports the rect.
 */
public class PreviewRectController {
    private final SurfaceLayout surface;
    private final FilterView filterView;
    private final Handler handler;
    private FilterView.PreviewRectListener listener;
    private int width;
    private int height;
    private int rotation;

    public PreviewRectController(SurfaceLayout surface, FilterView filterView, Handler handler) {
        this.surface = surface;
        this.filterView = filterView;
        this.handler = handler;
    }

    public boolean isEnabled() {
        return filterView != null;
    }

    public void setListener(FilterView.PreviewRectListener listener) {
        this.listener = listener;
    }

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
        report();
    }

    public void setRotation(int degrees) {
        rotation = degrees;
        report();
    }

    private void report() {
        // Nothing is reported before a listener and a preview size exist, so the listener must be
        // set before the sizes for them to give a rect.
        if (listener == null || width == 0) {
            return;
        }
        // A 90 or 270 rotation swaps the sides: a 1280 x 720 preview at 90 gives 0.5625, so a 1080
        // wide surface gets a 1920 tall rect.
        float aspect = rotation % 180 != 0 ? (float) height / width : (float) width / height;
        final RectF rect = new RectF(0, 0, surface.getWidth(), surface.getWidth() / aspect);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPreviewRectDone(rect);
            }
        });
    }
}
