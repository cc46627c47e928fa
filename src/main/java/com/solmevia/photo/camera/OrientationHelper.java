/*
 * Wraps an OrientationEventListener: enable and disable start and stop its sensor readings, and
 * each known reading goes through OrientationSmoother.smooth to the callback set by setCallback.
 */
package com.solmevia.photo.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.melnetor.util.OrientationSmoother;

/** Reports the device orientation rounded to 0, 90, 180 or 270 while enabled. */
public class OrientationHelper {

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    private final OrientationEventListener listener;
    private OrientationCallback callback;

    public OrientationHelper(Context context, Activity activity) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings of ORIENTATION_UNKNOWN, as with the device lying flat, and readings
                // that arrive before a callback is set are dropped rather than queued.
                if (orientation != ORIENTATION_UNKNOWN && callback != null) {
                    callback.onOrientationChanged(OrientationSmoother.smooth(orientation, ORIENTATION_UNKNOWN));
                }
            }
        };
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public void enable() {
        listener.enable();
    }

    public void disable() {
        listener.disable();
    }
}
