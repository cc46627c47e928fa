package com.solmevia.photo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
