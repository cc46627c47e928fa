/*
 * Draws a translucent white track over the whole view and a solid white fill from the bottom up to
 * the strength; setStrength stores the value and redraws.
 */
package com.solmevia.photo.camera.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A vertical bar filled from the bottom to the strength (0..1). */
public class FilterStrengthBar extends View {
    private final Paint paint = new Paint();
    private float strength;

    public FilterStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#66ffffff"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The fill starts at height * (1 - strength): at 0.25 on a 200 px bar it covers 150 to
        // 200.
        canvas.drawRect(0, getHeight() * (1 - strength), getWidth(), getHeight(), paint);
    }
}
