/*
 * Runs the self-timer countdown on the main looper. startCountdown reports onStart and the full
 * delay at once. The tick runnable then reposts itself every 1000 ms, lowering and reporting the
 * seconds until 0, and then calls onDelayFinished. cancel removes the pending tick and always
 * reports onDelayCancelled. setPaused freezes the count while ticks keep coming. Ticks run on the
 * main thread, so the callbacks fired from them do too.
 */
package com.solmevia.photo.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * The self-timer: counts the set delay down once a second on the main thread, reporting every
 * remaining second down to 0, then finishes.
 */
public class DelayTimer {

    public interface DelayCallback {
        void onStart();

        /** Called with the seconds left: delay, delay - 1, ..., 1, then 0. */
        void onTick(int remainingSeconds);

        void onDelayFinished();

        void onDelayCancelled();

        boolean isRunningInBackground();

        boolean canCapture();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DelayCallback callback;
    private int delay;
    private int remaining;
    private boolean counting;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // While paused, a tick neither lowers nor reports the count, but it still reposts
            // below, so counting resumes within a second of unpausing.
            if (!paused) {
                remaining--;
                callback.onTick(remaining);
            }
            // onTick(0) may have cancelled the countdown (the shot itself cancels it).
            if (!counting) {
                return;
            }
            // With delay 3 the reports are 3 at once, then 2, 1 and 0 a second apart, and
            // onDelayFinished follows 0 in the same tick.
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else {
                counting = false;
                callback.onDelayFinished();
            }
        }
    };

    public DelayTimer(DelayCallback callback) {
        this.callback = callback;
    }

    public void setDelay(int seconds) {
        delay = seconds;
    }

    public boolean isDelayEnabled() {
        return delay > 0;
    }

    public boolean isCounting() {
        return counting;
    }

    public void startCountdown() {
        counting = true;
        paused = false;
        remaining = delay;
        callback.onStart();
        callback.onTick(remaining);
        handler.postDelayed(tick, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        counting = false;
        callback.onDelayCancelled();
    }

    /** While paused the seconds stop going down. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
