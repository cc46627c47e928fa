/*
 * Calls AppConfig.init from Application.onCreate, which Android runs before it creates any
 * activity of the process.
 */
package com.solmevia.photo;

import android.app.Application;

/**
 * Makes the app's settings before any screen, whose fields already read them, is created.
 */
public class PhotoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
    }
}
