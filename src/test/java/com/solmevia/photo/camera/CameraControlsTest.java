/*
 * Checks the camera screen's controls on top of CameraTestBase's started camera and Robolectric's
 * ShadowCamera. Each test taps or swipes a view, then reads the effect on the device parameters,
 * the filter view, the preferences and the icons. Icons are compared by the drawable resource id
 * they were created from, via icon. Persistence tests destroy the activity through the controller
 * and start it again, so only what was written to preferences survives.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.util.EffectPreferences;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

/** The camera's buttons and gestures: flash, switch, swipes, blur and vignette, help. */
public class CameraControlsTest extends CameraTestBase {

    /**
     * Reads the resource id Robolectric recorded when the button's drawable was created; the view
     * must be an ImageView.
     */
    static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * On the front camera the flash button is the fill light: on lights the torch, off turns it off;
     * without torch the screen lights the shot.
     */
    @Test
    public void flashCyclesTheIconAndTheFlashMode() {
        // The camera opens on the front camera, id 1, so here the flash button acts as the fill
        // light.
        start(new Intent());
        View flash = camera.findViewById(R.id.camera_btn_flash);
        flash.performClick();
        assertEquals(R.drawable.fill_light_on_pressed, icon(flash));
        // The first tap turns the torch on with the pressed fill light icon; the second tap turns
        // both back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device().getParameters().getFlashMode());
        flash.performClick();
        assertEquals(R.drawable.fill_light_off_selecor, icon(flash));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device().getParameters().getFlashMode());

        // A front camera without torch is lit by the screen: the white fill light before the shot.
        controller.pause().stop().destroy();
        // Limits camera 1's reported flash modes to off before the restart, so it has no torch and
        // the screen must supply the light.
        Camera.open(1).getParameters().set("flash-mode-values", "off");
        start(new Intent());
        camera.findViewById(R.id.camera_btn_flash).performClick();
        shoot();
        // After the shot the flash mode stays off while the white flash_view is shown.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device().getParameters().getFlashMode());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.flash_view).getVisibility());
    }

    @Test
    public void switchReopensTheOtherCamera() {
        start(new Intent());
        // Start opens camera 1; the switch must release it and open camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = device();
        camera.findViewById(R.id.camera_btn_switch).performClick();
        // The reopen is not finished when the click returns, so the test waits until the camera
        // reports it is no longer opening.
        waitFor(() -> !camera.isOpeningCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
        assertEquals(1, camera.cameraState);
        // The back camera shows the flash icon set rather than the fill light icons.
        assertEquals(R.drawable.flash_close_selecor, icon(camera.findViewById(R.id.camera_btn_flash)));
    }

    /** A fling to the left is the next filter; a drag up brightens and shows the brightness hint. */
    @Test
    public void flingChangesTheFilterAndDragTheBrightness() {
        start(new Intent());
        View touch = camera.findViewById(R.id.touch_controller);
        int before = AppConfig.getInstance().filterIndex;
        // From x 250 to x 50 at a fixed y of 200: a 200 px leftward fling.
        swipe(touch, 250, 200, 50, 200);
        assertNotEquals(before, AppConfig.getInstance().filterIndex);
        // The filter view must show the filter the adapter holds at the new index.
        assertEquals(camera.cameraPanel.filterAdapter.getFilter(AppConfig.getInstance().filterIndex),
                camera.filterView.getFilter());

        float brightness = camera.filterView.getBrightness();
        // Same x, y from 400 to 250: a 150 px drag upward.
        swipe(touch, 100, 400, 100, 250);
        assertTrue(camera.filterView.getBrightness() > brightness);
        TextView hint = (TextView) camera.findViewById(R.id.add_hint_view);
        assertTrue(hint.getText().toString().startsWith(camera.getString(R.string.camera_brightness)));
    }

    @Test
    public void blurAndVignetteToggleAndAreKeptForTheNextStart() {
        start(new Intent());
        camera.findViewById(R.id.ctblur).performClick();
        camera.findViewById(R.id.ctvignette).performClick();
        // One tap each turns blur and vignette fully on, checked as exactly 1.
        assertEquals(1f, camera.filterView.getBlur(), 0);
        assertEquals(1f, camera.filterView.getVignette(), 0);
        assertTrue(EffectPreferences.getInstance(camera).isBlurOn());

        controller.pause().stop().destroy();
        // The restart reads blur and vignette back from the stored preferences. A further tap
        // turns blur off in both the view and the stored setting.
        start(new Intent());
        assertEquals(1f, camera.filterView.getBlur(), 0);
        assertEquals(R.drawable.vignette_pressed, icon(camera.findViewById(R.id.ctvignette)));
        camera.findViewById(R.id.ctblur).performClick();
        assertEquals(0f, camera.filterView.getBlur(), 0);
        assertFalse(EffectPreferences.getInstance(camera).isBlurOn());
    }

    /** The first start shows the help: a tap moves to the filter hint, a second closes it. */
    @Test
    public void helpOverlayShowsOnceAndStepsThroughItsHints() {
        start(new Intent());
        View help = camera.findViewById(R.id.load_help_view);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The first tap moves the help to the horizontal swipe hint; the second hides it.
        help.performClick();
        assertEquals(camera.getString(R.string.help_guide_hint_horizontal),
                ((TextView) help.findViewById(R.id.help_txt)).getText().toString());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        controller.pause().stop().destroy();
        // On the second start within the same test, the help stays hidden because the first run
        // was recorded.
        start(new Intent());
        assertEquals(View.GONE, camera.findViewById(R.id.load_help_view).getVisibility());
    }
}
