/*
 * Runs the app once without a device. main hands Launcher's test to JUnit so the Robolectric
 * runner can build an Android environment, then exits with 0 on success, or prints the failures
 * and exits with 1. Launcher points the app config at a freshly started content server before
 * building MainActivity, then renders its window into a PNG.
 */
package com.solmevia.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.melnetor.contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the content server stand-in on a free local port, then MainActivity under
 * Robolectric (the Android host here) pointed at it; writes what it shows to target/start-screen.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Native graphics mode makes drawing into a Bitmap produce real pixels for the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            // Port 0 is passed here; the URL used afterwards comes from the server, not from this
            // argument.
            ContentServer server = ContentServer.start(new File("stubs/contentserver-data"), 0);
            // Set before MainActivity is built, so its setup already sees this URL.
            AppConfig.getInstance().setServerUrl(server.getUrl());
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size after setup; ARGB_8888 keeps full color for
            // the PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            File out = new File("target/start-screen.png").getAbsoluteFile();
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("MainActivity started (content server at " + server.getUrl() + "); its screen is in " + out);
            server.stop();
        }
    }
}
