/*
 * Tests the ways the camera screen hands off to other screens or to the system, on top of
 * CameraTestBase. The gallery button's thumbnail comes from the newest photo in a fake media
 * store, with its bytes served by the Robolectric content resolver. The timer item cycles through
 * fixed delays stored by CameraHelper. Permission tests deny a permission before the activity is
 * built, then check the request, the dialog and the intent it leads to. The shortcut test reads
 * the pinned shortcut back from ShortcutManager.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.gallery.FakeMediaProvider;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.gallery.ShortCutEmptyActivity;
import com.melnetor.util.ShortcutCreator;
import com.solmevia.photo.R;
import com.solmevia.photo.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The camera's ways out: gallery (with its thumbnail), timer and settings items, permissions, shortcut. */
public class CameraEntriesTest extends CameraTestBase {

    @Test
    public void galleryButtonShowsTheNewestPhotoAndOpensTheGallery() {
        // The store holds one photo, so it is the newest one and the one the button shows.
        Uri photo = FakeMediaProvider.install().add("/sdcard/DCIM/Camera/a.jpg", 1, "Camera");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 20 PNG serves as the photo's bytes; a thumbnail width of 30 shows it came from
        // this photo.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        start(new Intent());
        ImageView gallery = (ImageView) camera.findViewById(R.id.ctphoto);
        // The thumbnail loads in the background, so the test waits until the drawable holds the 30
        // px bitmap.
        waitFor(() -> ((BitmapDrawable) gallery.getDrawable()).getBitmap().getWidth() == 30);
        assertEquals(30, ((BitmapDrawable) gallery.getDrawable()).getBitmap().getWidth());

        gallery.performClick();
        Intent open = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("gallery", open.getStringExtra("enter_edit"));
    }

    /** The stored 5 s is the third timer step: then 10 s, off, 3 s; the shutter shows the seconds. */
    @Test
    public void timerItemStepsOnFromTheStoredDelayAndSettingsOpen() {
        // Stored before start, so the camera shows the 5 s indicator from the beginning.
        CameraHelper.getInstance(RuntimeEnvironment.getApplication()).setDelaySeconds(5);
        start(new Intent());
        ImageView indicator = (ImageView) camera.findViewById(R.id.delay_indicator);
        assertEquals(R.drawable.capture_delay_5, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        int[] seconds = {10, 0, 3};
        // Each tap stores the next delay, and the timer is enabled only for a nonzero delay: 10
        // on, 0 off, 3 on.
        for (int s : seconds) {
            camera.findViewById(R.id.delay_time_image).performClick();
            assertEquals(s, CameraHelper.getInstance(camera).getDelaySeconds());
            assertEquals(s > 0, camera.delayTimer.isDelayEnabled());
        }
        // After three taps the indicator shows 3 s.
        assertEquals(R.drawable.capture_delay_3, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        camera.findViewById(R.id.main_setting_image).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without the camera permission it is asked for; refused for good, the dialog leads to the settings. */
    @Test
    public void refusedCameraPermissionLeadsToTheAppSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Only create is run, not the full setup, so the state right after the permission request
        // can be read.
        camera = Robolectric.buildActivity(CameraActivity.class, new Intent()).create().get();
        assertEquals(1, shadowOf(camera).getLastRequestedPermission().requestCode);
        // No camera wrapper exists yet: the camera is not opened before the permission is granted.
        assertNull(org.robolectric.util.ReflectionHelpers.getField(camera, "cameraWrapper"));

        // Delivers a denial for request 1, as the system would; the camera answers with a dialog
        // that points to the app settings.
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.request_setting_camera_permission),
                ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        // Confirming starts the system's app details screen.
        dialog.findViewById(R.id.back_dialog_confirm).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(camera).getNextStartedActivity().getAction());
    }

    /** Storage refused: the camera still reopens on every return. */
    @Test
    public void cameraReopensOnEachReturnWithoutStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(new Intent());
        // Two leave and return rounds, each ending in state 1, so the missing storage permission
        // never stops the reopen.
        for (int i = 0; i < 2; i++) {
            leaveAndReturn(() -> { });
            assertEquals(1, camera.cameraState);
        }
    }

    @Test
    public void shortcutDialogPinsTheGalleryShortcut() {
        start(new Intent());
        // No shortcut exists at first, so start shows the shortcut dialog.
        assertTrue(!ShortcutCreator.hasShortcut(camera));
        // The button with the alter_dialog_cancel id is the one that pins the shortcut.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        assertTrue(ShortcutCreator.hasShortcut(camera));
        // The first pinned shortcut launches ShortCutEmptyActivity in the app's own package.
        Intent target = camera.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(ShortCutEmptyActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(camera.getPackageName(), target.getComponent().getPackageName());
    }
}
