/*
 * Animates a wave by reposting one step runnable every 50 ms on the handler given to start; each
 * step moves the phase and redraws. start makes the view visible and begins stepping. stop removes
 * the pending step, hides the view and calls the listener once.
 */
package com.solmevia.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The moving wave over the gallery thumbnail while a fast selfie is being saved. It is INVISIBLE
 * when idle; stop() hides it and tells the listener.
 */
public class WaveView extends View {

    public interface LoadingListener {
        void onLoadingStopped();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler handler;
    private LoadingListener listener;
    private int phase;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Twenty steps of pi/10 make a full period, so the wave repeats every second at 50 ms
            // a step.
            phase = (phase + 1) % 20;
            invalidate();
            handler.postDelayed(this, 50);
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99ffffff);
    }

    public void setOrientation(int degrees) {
        setRotation(-degrees);
    }

    public void start(Handler handler, LoadingListener listener) {
        this.handler = handler;
        this.listener = listener;
        setVisibility(VISIBLE);
        handler.post(step);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(step);
        }
        setVisibility(INVISIBLE);
        if (listener != null) {
            LoadingListener l = listener;
            // The listener is cleared before it is called, so a second stop, even one made from
            // inside onLoadingStopped, reports nothing.
            listener = null;
            l.onLoadingStopped();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (int x = 0; x < w; x += 2) {
            // Each 2 px column is filled up from a sine line around half height, swinging h/10
            // either way, with one period across the width.
            float top = h / 2f + (float) Math.sin((x * 2 * Math.PI / w) + phase * Math.PI / 10) * h / 10f;
            canvas.drawRect(x, top, x + 2, h, paint);
        }
    }
}
