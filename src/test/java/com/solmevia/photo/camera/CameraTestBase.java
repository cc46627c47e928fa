/*
 * Shared fixture for the camera tests: two fake cameras with fixed parameter lists, granted
 * permissions, and a Camera shadow whose takePicture produces a real JPEG. start builds
 * CameraActivity and waits for the camera to open. It then feeds a frame, draws the filter view
 * and only after that resumes the activity. The other helpers tap, swipe, shoot and pump the main
 * looper. Tests must call start before device(), shoot or leaveAndReturn, because those read the
 * camera and controller fields that start sets.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.camera.CameraWrapper;
import com.solmevia.photo.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Hosts CameraActivity with two cameras (0 back, 1 front; autofocus, focus areas, flash) and the
 * permissions granted. Robolectric never draws views, so the tests feed a preview frame and draw the
 * filter view themselves before the activity resumes (it waits for a drawn preview).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTestBase.JpegCamera.class)
public abstract class CameraTestBase {
    /**
     * Set by start for the current test's activity; leaveAndReturn drives this same controller.
     */
    ActivityController<CameraActivity> controller;
    CameraActivity camera;

    /**
     * The camera's picture is a real 64 x 40 JPEG, its EXIF orientation the rotation asked for,
     * delivered later as a device does (Robolectric's own gives an empty one at once).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Replaces takePicture for every camera in these tests; only the jpeg callback is ever
         * called, never shutter or raw.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, plain);
            // The index is rotation / 90, so rotations 0, 90, 180 and 270 pick entries 0 to 3; the
            // picked byte goes into the EXIF segment below.
            byte orientation = new byte[]{1, 6, 3, 8}[getParameters().getInt("rotation") / 90];
            byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                    0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, orientation, 0, 0, 0, 0, 0, 0};
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The first two bytes of a JPEG are its start marker. The EXIF segment is placed right
            // after them, ahead of everything the encoder wrote.
            out.write(plain.toByteArray(), 0, 2);
            out.write(exif, 0, exif.length);
            out.write(plain.toByteArray(), 2, plain.size() - 2);
            // Posting holds the callback until the test idles the main looper, so state set
            // between takePicture and the picture's arrival can be observed.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }
    }

    @Before
    public void grantPermissionsAndAddCameras() {
        // Camera and storage permissions are granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing first leaves exactly two cameras, whatever an earlier test registered.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing equals id, so camera 0 faces back and camera 1 faces front; these are the
            // values of CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera device = Camera.open(id);
            Camera.Parameters params = device.getParameters();
            params.set("focus-mode", "auto");
            params.set("focus-mode-values", "auto");
            params.set("max-num-focus-areas", "1");
            params.set("flash-mode", "off");
            params.set("flash-mode-values", "off,on,torch");
            // Four of these picture sizes are 4:3 and 1920 x 1080 is 16:9; the shot test checks
            // its size choice against this list.
            params.set("picture-size-values", "4000x3000,2048x1536,1600x1200,1280x960,1920x1080");
            // The preview sizes mix 16:9 (1280 x 720) with 4:3 ones.
            params.set("preview-size-values", "1280x720,1280x960,960x720,640x480,320x240");
            device.release();
        }
    }

    CameraActivity start(Intent intent) {
        // Only create runs here; start and resume wait until the camera is open and the preview
        // has been drawn.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).create();
        camera = controller.get();
        waitForCamera();
        controller.start().resume().visible();
        return camera;
    }

    /** Lets the camera open, feeds one grey frame and draws the preview. */
    void waitForCamera() {
        // The camera opens off the main thread, so waitFor polls isOpeningCamera while pumping the
        // looper.
        waitFor(() -> !camera.isOpeningCamera());
        // The frame is sized from the preview dimensions the activity chose, so it matches the
        // buffers queued for the callback.
        shadowOf(device()).invokePreviewCallback(frame(camera.previewWidth, camera.previewHeight));
        idle();
        camera.filterView.draw(new Canvas(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Another screen opens over the camera and closes (whileAway runs meanwhile); the camera reopens. */
    void leaveAndReturn(Runnable whileAway) {
        // pause then stop, the order the framework uses when another screen covers the camera.
        controller.pause().stop();
        whileAway.run();
        // The filter view gets a 64 x 48 image and is drawn again before resume, as start does
        // after the first frame.
        camera.filterView.setImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        camera.filterView.draw(new Canvas(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        controller.start().resume();
        waitFor(() -> !camera.isOpeningCamera());
    }

    /** Shutter, then the camera reports its focus: the picture is taken. */
    void shoot() {
        camera.findViewById(R.id.takePic).performClick();
        idle();
        camera.onAutoFocus(true, device());
        idle();
    }

    /** A finger from (x0, y0) to (x1, y1) in 50 ms; the same point is a tap. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long downTime = SystemClock.uptimeMillis();
        // All events share downTime; event times advance 10 ms per move and reach 50 ms at the up.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Moves land at quarter steps: from x0 = 0 to x1 = 100 they sit at 25, 50, 75 and 100,
            // so the last move already reaches the end point.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    Camera device() {
        // Reads the private field cameraWrapper by reflection; renaming that field breaks every
        // test that calls this.
        return ((CameraWrapper) ReflectionHelpers.getField(camera, "cameraWrapper")).getCamera();
    }

    static byte[] frame(int w, int h) {
        // NV21 takes w*h bytes of luma and half as many again of chroma; 128 in every byte gives a
        // flat grey.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        return nv21;
    }

    /** Runs the main looper until done holds; saves, server requests and Glide finish on their own threads. */
    public static void waitFor(BooleanSupplier done) {
        // Runs at most 1000 rounds of a 10 ms sleep and an idle, about ten seconds, before the
        // final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // Runs the main looper's tasks that are due at the current clock, without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
