/*
 * Draws a white stroked circle, 36 dp in radius with a 3 dp line, at the last point given to
 * showAt, in this view's own coordinates; clear stops drawing it. Both store state and invalidate,
 * so onDraw only reads the point and the shown flag.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the focus ring where the user tapped, until the focus is reset. */
public class FocusRenderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    private boolean shown;

    public FocusRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void showAt(float x, float y) {
        this.x = x;
        this.y = y;
        shown = true;
        invalidate();
    }

    public void clear() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown) {
            canvas.drawCircle(x, y, 36 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
