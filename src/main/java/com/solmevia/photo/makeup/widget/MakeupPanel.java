/*
 * Runs the face-point adjust screen. A copy of the engine's face points is drawn as draggable dots
 * over the photo. Dragging moves the copy, in photo pixels, through the inverse of the image
 * matrix. Done writes a fresh copy back to the engine and reports onAdjustDone; exitAdjust drops
 * the edits by taking the engine's points again. prepareAdjust hides both hints, and showAdjust
 * brings them back.
 */
package com.solmevia.photo.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;
import com.solmevia.photo.makeup.MakeupActivity;
import com.thundersoft.hz.selfportrait.detect.FaceInfo;
import com.ufotosoft.engine.MakeUpEngine;

/**
 * The adjust mode over minor_adjust_point_view: the photo with the face points (eyes, mouth) as
 * dots to drag; Done gives the engine the moved points and reports onAdjustDone. The help shows the
 * first time only; the tip until a dot is touched.
 */
public class MakeupPanel {

    public interface PanelListener {
        void onAdjustDone();
    }

    public View helpView;
    public ImageView previewView;
    public View tipView;

    private final MakeupActivity activity;
    private final MakeUpEngine engine;
    private final PanelListener listener;
    /** The points being moved, in photo pixels; null without a face. */
    private float[] points;
    /**
     * The even index of the dragged point's x, or -1 when no drag is under way.
     */
    private int dragged = -1;

    public MakeupPanel(MakeupActivity activity, MakeUpEngine engine, PanelListener listener) {
        this.activity = activity;
        this.engine = engine;
        this.listener = listener;
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.minor_adjust_point_view);
        previewView = new PreviewView(activity);
        // Inserted at index 0, so the help, tip and done views declared in the layout stay above
        // the photo.
        root.addView(previewView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        helpView = root.findViewById(R.id.adjust_help);
        tipView = root.findViewById(R.id.adjust_tip);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        root.findViewById(R.id.adjust_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
    }

    public void prepareAdjust() {
        refreshFacePoints();
        helpView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    public void showAdjust() {
        // The help is shown only when the flag is set; a tap on it hides it for the rest of this
        // session.
        helpView.setVisibility(AppConfig.getInstance().isFlagSet("key_makeup_help_view") ? View.VISIBLE : View.GONE);
        tipView.setVisibility(View.VISIBLE);
        previewView.invalidate();
    }

    /** Takes the engine's points again (any thread). */
    public void refreshFacePoints() {
        FaceInfo face = engine.getFaceInfo();
        // A copy, so drags leave the engine's points alone until done.
        points = face != null ? face.points.clone() : null;
        // postInvalidate rather than invalidate lets this be called off the UI thread.
        previewView.postInvalidate();
    }

    /** Leaves without keeping moved points. */
    public void exitAdjust() {
        helpView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        refreshFacePoints();
    }

    public void release() {
        previewView.setImageDrawable(null);
    }

    private void done() {
        if (points != null) {
            // Another copy, so later drags in the next session do not change what the engine
            // holds.
            engine.setFaceInfo(new FaceInfo(points.clone()));
        }
        exitAdjust();
        activity.restoreTopBar();
        listener.onAdjustDone();
    }

    /** The photo with the points as dots; a dot near the touch follows the finger. */
    private class PreviewView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * A 10 dp dot radius; at density 2 that is 20 px, and touches within four times that (80
         * px) grab a dot.
         */
        private final float radius = 10 * getResources().getDisplayMetrics().density;

        PreviewView(Context context) {
            super(context);
            paint.setColor(Color.CYAN);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (points != null && getDrawable() != null) {
                // Maps a copy into view coordinates so the stored points stay in photo pixels.
                float[] p = points.clone();
                getImageMatrix().mapPoints(p);
                for (int i = 0; i < p.length; i += 2) {
                    canvas.drawCircle(p[i], p[i + 1], radius, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (points == null || getDrawable() == null) {
                return true;
            }
            float[] p = points.clone();
            getImageMatrix().mapPoints(p);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tipView.setVisibility(View.GONE);
                // The loop does not stop at the first hit, so of overlapping dots the later point
                // in the array wins.
                for (int i = 0; i < p.length; i += 2) {
                    if (Math.hypot(p[i] - event.getX(), p[i + 1] - event.getY()) < radius * 4) {
                        dragged = i;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragged >= 0) {
                float[] moved = {event.getX(), event.getY()};
                // The inverse of the image matrix turns the finger position back into photo
                // pixels.
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                inverse.mapPoints(moved);
                // Clamped to the drawable's bounds: on a 1000 px wide photo, a finger mapped to x
                // = 1040 stores 1000.
                points[dragged] = Math.max(0, Math.min(getDrawable().getIntrinsicWidth(), moved[0]));
                points[dragged + 1] = Math.max(0, Math.min(getDrawable().getIntrinsicHeight(), moved[1]));
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                dragged = -1;
            }
            // Every event is consumed, including those with no face, so MOVE and UP keep arriving
            // after DOWN.
            return true;
        }
    }
}
