/*
 * Checks the camera's entry routes and what each one hands back. A capture request gets the
 * editor's result as its own; calibration stores a rotation offset and finishes; fast-selfie
 * writes to a fake media store without opening the editor. Home, share returns and the shop flag
 * move between MainActivity and CameraActivity. Intents that activities start are only recorded,
 * never run, so the test builds the next screen itself from the captured intent where the flow
 * needs it.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.gallery.FakeMediaProvider;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The camera started for another app, for calibration from the settings, and in fast-selfie mode. */
public class CameraStartsTest extends CameraTestBase {

    @Test
    public void imageCaptureRequestReturnsTheEditedPhoto() {
        // The output extra only marks the intent as a capture request here; the test checks that
        // the editor's result is passed through, not any file at that location.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/out.jpg")));
        shoot();
        Intent editor = shadowOf(camera).getNextStartedActivity();
        // The editor intent carries the flag that marks a start from a capture request.
        assertTrue(editor.getBooleanExtra("camera_start_from_what_intent", false));

        Uri edited = Uri.parse("content://media/external/images/media/9");
        // The editor's result is handed back as RESULT_OK with a content URI; the camera must
        // finish with that same code and data.
        shadowOf(camera).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(edited));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(edited, shadowOf(camera).getResultIntent().getData());
    }

    /** Settings start the back camera's calibration: tips, a portrait shot upright, turned once in the adjust dialog, done. */
    @Test
    public void calibrationFromTheSettingsStoresTheRotation() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_calibrate_back).performClick();
        // The intent the settings started becomes the camera's start intent, so the activity sees
        // whatever extras the settings put in it.
        start(shadowOf(settings).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_start).performClick();
        idle();
        camera.onAutoFocus(true, device());
        idle();

        Dialog adjust = ShadowDialog.getLatestDialog();
        Bitmap shot = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.adjust_dialog_image)).getDrawable()).getBitmap();
        // The device's picture is 64 x 40, taken by the back camera with its orientation of 90.
        // The dialog shows it as 40 x 64, turned upright for portrait.
        assertEquals(40, shot.getWidth());
        assertEquals(64, shot.getHeight());
        adjust.findViewById(R.id.adjust_dialog_rotate).performClick();
        adjust.findViewById(R.id.adjust_dialog_done).performClick();
        // One press of rotate stores 90 degrees for camera 0, the back camera.
        assertEquals(90f, AppConfig.getInstance().getRotationOffset(0), 0);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    /** The shot is saved straight to the gallery, upright and cut to the 4:3 collage (3 wide, 4 high); no editor. */
    @Test
    public void fastSelfieSavesWithoutTheEditor() {
        FakeMediaProvider media = FakeMediaProvider.install();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The fast-selfie switch is flipped through the settings screen, before the camera is
        // started.
        settings.findViewById(R.id.setting_fast_selfie).performClick();
        start(new Intent());
        camera.findViewById(R.id.takePic).performClick();
        idle();
        camera.onAutoFocus(true, device());
        // Task by task, so the check sees the wave before the background save can hide it.
        View wave = camera.findViewById(R.id.gallery_thumbnail_waveview);
        // At most 100 tasks run, and the loop stops at the first one that shows the wave.
        for (int i = 0; i < 100 && wave.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, wave.getVisibility());
        waitFor(() -> wave.getVisibility() == View.INVISIBLE);
        // No editor intent was started in fast-selfie mode.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // The DATA column gives the saved file's path, which is decoded below to check the photo's
        // size.
        Cursor saved = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(saved.moveToFirst());
        Bitmap photo = BitmapFactory.decodeFile(saved.getString(0));
        saved.close();
        assertEquals(40, photo.getWidth());
        // The upright 40 x 64 shot cut to 4:3 keeps its width: 40 × 4 / 3 = 53.3, so the photo is
        // 53 high.
        assertEquals(53, photo.getHeight());
        // After the save the camera is back in state 1, the state the shot test sees right after
        // start.
        assertEquals(1, camera.cameraState);
    }

    /** Home opens the camera; the share screen's camera button (from_type 15) and shop choice (5) lead back to it. */
    @Test
    public void homeOpensTheCameraAndTheShareRoutesLeadBackToIt() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.main_camera).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        // The home button's intent marks itself as coming from home.
        assertTrue(open.getBooleanExtra("from_home_to_camera", false));

        AppConfig.getInstance().setAppTempInt("from_type", 15);
        // Pausing and resuming home makes it read from_type again; with 15 it starts the camera
        // once more.
        home.pause().resume();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // The result is delivered for the intent home started, as if the camera had returned;
        // return type 5 leads to a camera intent with the shop flag.
        shadowOf(home.get()).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 5));
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getBooleanExtra("shopNewFilterEn", false));

        start(new Intent().putExtra("shopNewFilterEn", true));
        // A camera started with the shop flag opens with its filter panel showing.
        assertEquals(View.VISIBLE, camera.cameraPanel.filterPanel.getVisibility());
        // Request code 11 with return type 1 makes the camera start MainActivity.
        camera.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
