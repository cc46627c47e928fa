/*
 * Feeds every touch event of this view to one GestureDetector, whose listener turns taps, flings
 * and drags into calls on the TouchControlListener. Taps are passed only when tap is enabled, and
 * flings and drags only when swipe is enabled. Nothing is passed while no listener is set. The
 * gestures are still taken by this view, so views below do not receive these touches.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch layer over the preview: a tap focuses (or shoots, with touch capture), a horizontal
 * fling changes the filter, a vertical drag changes the brightness.
 */
public class TouchControlView extends View {

    public interface TouchControlListener {
        void onTouchFocus(float x, float y);

        void toggleFilterPanel();

        /** +1 for the next filter (fling to the left), -1 for the previous one. */
        void onFilterScroll(int dir);

        void onFocusLock(boolean locked);

        /** delta is the drag up as a fraction of the view's height (negative when dragging down). */
        void onBrightnessChanged(float delta, boolean showScrubbingIndicator);
    }

    private TouchControlListener listener;
    private boolean swipeEnabled;
    private boolean tapEnabled;
    private final GestureDetector detector;

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event keeps the rest of the gesture coming to this
                // view; otherwise no tap, fling or scroll would follow.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapEnabled && listener != null) {
                    // The panel is toggled before the focus call, and both happen on every enabled
                    // tap.
                    listener.toggleFilterPanel();
                    listener.onTouchFocus(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only flings more horizontal than vertical change the filter; a negative x speed
                // means moving left, which asks for the next one.
                if (swipeEnabled && listener != null && Math.abs(vx) > Math.abs(vy)) {
                    listener.onFilterScroll(vx < 0 ? 1 : -1);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's dy is the distance since the previous scroll event, positive when
                // the finger moves up, so each call carries a small step: 48 px up on a 960 px
                // view gives 0.05. The height check avoids dividing by zero before layout.
                if (swipeEnabled && listener != null && Math.abs(dy) > Math.abs(dx) && getHeight() > 0) {
                    listener.onBrightnessChanged(dy / getHeight(), true);
                }
                return true;
            }
        });
    }

    public void setTouchControlListener(TouchControlListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
