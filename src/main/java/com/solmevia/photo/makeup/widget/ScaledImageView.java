/*
 * Displays the photo and draws the current watermark over the displayed image area. It records
 * where the mark landed so that taps can be sorted into a watermark tap or an outside tap.
 * getEditedBitmap uses the same placement call against the full bitmap to burn the mark into a
 * copy of the photo.
 */
package com.solmevia.photo.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ufotosoft.watermark.Watermark;
import com.ufotosoft.watermark.WatermarkLayout;

/**
 * Shows the photo with the watermark placed on it as WatermarkLayout places it; a tap on the
 * watermark or beside it goes to the listener.
 */
public class ScaledImageView extends ImageView {

    public interface ImageViewClickListener {
        void onWatermarkClick(View v);

        void onOutsideClick(View v);
    }

    private ImageViewClickListener listener;
    private Watermark watermark;
    /**
     * Where the mark sits in view coordinates after the last draw; it stays empty when nothing is
     * placed.
     */
    private final Rect markRect = new Rect();

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewClickListener(ImageViewClickListener listener) {
        this.listener = listener;
    }

    /** No watermark (null) and the "none" one (no image) both draw nothing; the none one's place still takes a tap. */
    public void setWaterMark(Watermark watermark, int index) {
        this.watermark = watermark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared on each draw, so after the watermark is removed no tap counts as a watermark
        // tap.
        markRect.setEmpty();
        if (watermark != null && getDrawable() != null) {
            RectF image = new RectF(getDrawable().getBounds());
            // The image matrix turns the drawable's bounds into the shown area: a 1000x750 photo
            // scaled by 0.5 gives (0,0,500,375).
            getImageMatrix().mapRect(image);
            // The image matrix leaves out padding, so with 10 px padding that area becomes
            // (10,10,510,385).
            image.offset(getPaddingLeft(), getPaddingTop());
            Rect imageRect = new Rect();
            image.round(imageRect);
            markRect.set(drawMark(canvas, imageRect));
        }
    }

    private Rect drawMark(Canvas canvas, Rect imageRect) {
        // Placement is taken from WatermarkLayout relative to the given image rectangle; the rect
        // is returned even when there is no drawable to draw.
        Rect rect = WatermarkLayout.computeRect(getResources(), watermark, imageRect, new Rect());
        if (watermark.imageResId != 0) {
            Drawable mark = getResources().getDrawable(watermark.imageResId, null);
            mark.setBounds(rect);
            mark.draw(canvas);
        }
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Only ACTION_UP is dispatched, and it is tested against the rectangle from the last
            // draw.
            if (markRect.contains((int) event.getX(), (int) event.getY())) {
                listener.onWatermarkClick(this);
            } else {
                listener.onOutsideClick(this);
            }
        }
        // Consumes every event so that the UP following a DOWN is delivered here.
        return true;
    }

    /** A copy of the photo with the watermark drawn at its place, or the photo itself without one. */
    public Bitmap getEditedBitmap(Bitmap photo) {
        if (watermark == null || watermark.imageResId == 0) {
            return photo;
        }
        // A mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap; the caller's photo is
        // left unchanged.
        Bitmap edited = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The full bitmap is used as the image rectangle, so the mark is placed against the
        // photo's pixels rather than the view's.
        drawMark(new Canvas(edited), new Rect(0, 0, edited.getWidth(), edited.getHeight()));
        return edited;
    }
}
