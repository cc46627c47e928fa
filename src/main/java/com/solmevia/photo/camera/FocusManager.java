/*
 * Turns a tap on the preview into a camera focus area. focusAt shows the ring on the
 * FocusRenderView and maps the tap through toDriverRect. When the driver accepts focus areas, it
 * sets that area with auto focus mode. The preview rect, display orientation and mirroring are set
 * beforehand and read by every mapping; focusAt needs the rect set, as isFocusEnabled checks.
 * resetFocus hides the ring and clears the areas.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.melnetor.util.camera.CameraWrapper;

import java.util.Collections;

/**
 * Touch focus: maps a tap in the preview rect to the driver's -1000..1000 focus area (undoing the
 * display rotation and the front camera's mirror), asks the camera to focus there and shows the ring.
 */
public class FocusManager {
    private FocusRenderView focusView;
    private RectF focusArea;
    private int orientation;
    private boolean mirrored;

    public FocusManager(Context context) {
    }

    public void setFocusView(FocusRenderView view) {
        focusView = view;
    }

    /** The preview rect on screen; taps are mapped within it. */
    public void setFocusArea(RectF area) {
        // Kept as a copy, so later changes to the caller's rect do not move the mapping.
        focusArea = new RectF(area);
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** Focus works once the preview rect is known. */
    public boolean isFocusEnabled() {
        return focusArea != null;
    }

    public void focusAt(CameraWrapper camera, float x, float y) {
        if (focusView != null) {
            focusView.showAt(x, y);
        }
        Camera.Parameters p = camera.getParameters();
        if (p == null || p.getMaxNumFocusAreas() == 0) {
            return;
        }
        // Weight 1000 is the highest a Camera.Area allows.
        p.setFocusAreas(Collections.singletonList(new Camera.Area(toDriverRect(x, y), 1000)));
        if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(p);
    }

    /** Hides the ring and gives focusing back to the camera's whole frame. */
    public void resetFocus(CameraWrapper camera) {
        if (focusView != null) {
            focusView.clear();
        }
        Camera.Parameters p = camera == null ? null : camera.getParameters();
        if (p == null || p.getMaxNumFocusAreas() == 0) {
            return;
        }
        // A null list leaves the choice of focus area to the driver.
        p.setFocusAreas(null);
        camera.setParameters(p);
    }

    /** A 200 x 200 driver-unit square around the tap, kept inside -1000..1000. */
    Rect toDriverRect(float x, float y) {
        // Builds the driver-to-view transform (mirror, rotate, scale 2000 units to the rect's
        // size, move to its centre) and inverts it to go back from the tap.
        Matrix toView = new Matrix();
        toView.setScale(mirrored ? -1 : 1, 1);
        toView.postRotate(orientation);
        toView.postScale(focusArea.width() / 2000f, focusArea.height() / 2000f);
        toView.postTranslate(focusArea.centerX(), focusArea.centerY());
        Matrix toDriver = new Matrix();
        toView.invert(toDriver);
        float[] pt = {x, y};
        toDriver.mapPoints(pt);
        // Clamping the centre to ±900 keeps the ±100 square inside ±1000. With a 1080 x 1440 rect
        // at 0,0, no rotation or mirror, a tap at 1080,0 maps to 1000,-1000, clamps to 900,-900
        // and gives 800,-1000,1000,-800.
        int cx = Math.max(-900, Math.min(900, Math.round(pt[0])));
        int cy = Math.max(-900, Math.min(900, Math.round(pt[1])));
        return new Rect(cx - 100, cy - 100, cx + 100, cy + 100);
    }
}
