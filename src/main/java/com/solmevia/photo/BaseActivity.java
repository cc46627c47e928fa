/*
 * Gives each screen a main-thread Handler whose messages reach handleActivityMessage unless the
 * screen is finishing, a shared AppConfig reference, optional forced left-to-right layout, helpers
 * to keep the screen on, and a way to pass a share screen's result upward. onDestroy drops pending
 * messages so that none run after the screen is gone.
 */
package com.solmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * The base of the app's screens: a main-thread handler that delivers to
 * {@link #handleActivityMessage(Message)}, the app settings, and the screen-on helpers.
 */
public class BaseActivity extends Activity {
    /**
     * Read when the activity object is constructed, so AppConfig.init must already have run.
     */
    protected final AppConfig appEnvironment = AppConfig.getInstance();
    /**
     * A subclass must set this before calling super.onCreate, because it is read only there.
     */
    protected boolean forceLtrLayout;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish() has been called are ignored.
            if (!isFinishing()) {
                handleActivityMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (forceLtrLayout) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /** 4100 shows the string resource in arg1; 4098 closes the screen. */
    protected void handleActivityMessage(Message msg) {
        switch (msg.what) {
            case 4100:
                // arg1 is used as a string resource id.
                Toast.makeText(this, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            case 4098:
                finish();
                break;
            default:
                break;
        }
    }

    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A share screen's result that names another screen ("toback") or an action for the camera
     * ("shareActivityReturnType", such as 5 for a chosen shop filter) is passed up, and this one closes.
     */
    protected void passResultUp(int resultCode, Intent data) {
        // For example, data whose "toback" names this class is consumed here. Data that names
        // another screen, or carries a return type, closes this screen and hands the same intent
        // on to its caller.
        if (resultCode == RESULT_OK && data != null && (data.hasExtra("shareActivityReturnType")
                || data.hasExtra("toback") && !getClass().getName().equals(data.getStringExtra("toback")))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every queued message and callback so that none run against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
