/*
 * Adds an HD switch to FilterView. With HD off, the picture is laid into a full-width area at the
 * top whose height is at most four thirds of the width. Each switch relayouts, then tells the
 * switch-done listener.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/** The camera's FilterView: in HD mode the preview fills the view, else the 4:3 area at the top. */
public class CameraFilterView extends FilterView implements FilterSurface {
    private boolean hdMode;
    private OnSwitchDoneListener switchDoneListener;

    public CameraFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setHdMode(boolean hd) {
        hdMode = hd;
        relayout();
        if (switchDoneListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted, so the listener runs in a later UI-thread message, after the new
                    // layout was computed.
                    switchDoneListener.onSwitchDone();
                }
            });
        }
    }

    @Override
    public void setOnSwitchDoneListener(OnSwitchDoneListener listener) {
        switchDoneListener = listener;
    }

    @Override
    protected RectF getFrameArea() {
        // Example: a 1080x1920 view gives a 1080x1440 area at the top; a view shorter than that
        // keeps its full height.
        return hdMode ? super.getFrameArea() : new RectF(0, 0, getWidth(), Math.min(getHeight(), getWidth() * 4f / 3f));
    }
}
