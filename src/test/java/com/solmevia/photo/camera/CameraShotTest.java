/*
 * Drives CameraActivity through a single shot in several ways and checks what reaches the device
 * and the editor intent. Each test starts the activity through the base's start, then presses the
 * shutter, taps the touch controller or sends a volume key. The test then does the device's part
 * by calling onAutoFocus itself and idling the main looper, which delivers the posted picture
 * callback. The editor launch is read back from the shadow activity's started-intent queue, and
 * each read takes one intent off it.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;

import com.solmevia.photo.R;
import com.solmevia.photo.editor.PreEditorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Taking a photo: focus before the shot, the timer, touch focus and touch capture, the sizes. */
public class CameraShotTest extends CameraTestBase {

    /** A 1080 x 1920 screen: preview at most 720 high, a single photo at least 1600 wide, both 4:3. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shutterFocusesThenShootsAndOpensTheEditorWithTheFilter() {
        start(new Intent());
        assertTrue(camera.filterView.isReady());
        assertEquals(1, camera.cameraState);
        Camera.Size preview = device().getParameters().getPreviewSize();
        // The listed 4:3 preview sizes no higher than 720 are 960 x 720, 640 x 480 and 320 x 240,
        // and the test expects the largest of them.
        assertEquals(960, preview.width);
        assertEquals(720, preview.height);

        camera.findViewById(R.id.takePic).performClick();
        idle();
        assertEquals(5, camera.cameraState);
        assertTrue(shadowOf(device()).hasRequestedAutoFocus());

        Camera device = device();
        // The test reports a successful focus in the device's place; the JPEG callback is only
        // posted, so the idle that follows is what delivers it.
        camera.onAutoFocus(true, device);
        idle();
        // The 4:3 picture sizes at least 1600 wide are 4000 x 3000, 2048 x 1536 and 1600 x 1200,
        // and the narrowest is expected.
        assertEquals(1600, device.getParameters().getPictureSize().width);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(PreEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(camera.filterView.getFilter().getId(), editor.getStringExtra("filter"));
        assertEquals(0.7f, editor.getFloatExtra("strength", 0), 0.001f);
    }

    /** The buffered preview callback has a frame-sized buffer queued, and another after each frame. */
    @Test
    public void previewQueuesABufferForEachFrame() {
        start(new Intent());
        List<byte[]> queued = shadowOf(device()).getAddedCallbackBuffers();
        int count = queued.size();
        assertTrue(count > 0);
        // An NV21 frame needs w*h*3/2 bytes: at 960 x 720 that is 691200 bytes of luma plus 345600
        // of chroma, 1036800 in all.
        assertEquals(camera.previewWidth * camera.previewHeight * 3 / 2, queued.get(0).length);
        shadowOf(device()).invokePreviewCallback(frame(camera.previewWidth, camera.previewHeight));
        // Delivering one frame must put exactly one buffer back in the queue, so the count grows
        // by one.
        assertEquals(count + 1, shadowOf(device()).getAddedCallbackBuffers().size());
    }

    /**
     * With a three-second delay the shutter starts a countdown instead of focusing at once. The
     * state stays 1 while each digit shows, and it reaches 5, as after a plain shutter press, only
     * after the third simulated second.
     */
    @Test
    public void timerCountsThreeTwoOneThenShoots() {
        CameraHelper.getInstance(RuntimeEnvironment.getApplication()).setDelaySeconds(3);
        start(new Intent());
        camera.findViewById(R.id.takePic).performClick();
        idle();
        for (String second : new String[]{"3", "2", "1"}) {
            assertEquals(second, camera.delayTimeText.getText().toString());
            assertEquals(1, camera.cameraState);
            // idleFor moves the looper clock forward one second and runs the tasks due by then,
            // one countdown step each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(5, camera.cameraState);
        camera.onAutoFocus(true, device());
        idle();
        assertEquals(PreEditorActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A tap focuses there (2, then 4 once focused); focused, the volume key shoots at once (3), and
     * a press while the picture is on its way is dropped.
     */
    @Test
    public void tapFocusesThenTheVolumeKeyShootsOnce() {
        start(new Intent());
        // A swipe whose two ends are the same point is a tap at (100, 150); one focus area is
        // expected, the most the base's parameters allow.
        swipe(camera.findViewById(R.id.touch_controller), 100, 150, 100, 150);
        assertEquals(2, camera.cameraState);
        assertEquals(1, device().getParameters().getFocusAreas().size());
        camera.onAutoFocus(true, device());
        assertEquals(4, camera.cameraState);
        // Focus alone takes no picture, so no activity has been started yet.
        assertNull(shadowOf(camera).getNextStartedActivity());

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up);
        // Only one task runs here, so the state can be checked before the posted picture callback
        // arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(3, camera.cameraState);
        // This second press comes while state 3 holds. After idling, the queue holds exactly one
        // editor intent, and the second read finds none.
        camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up);
        idle();
        assertNotNull(shadowOf(camera).getNextStartedActivity());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void touchCaptureShootsOnTap() {
        // Set on the shared CameraHelper before start, so the activity already has it when it is
        // created.
        CameraHelper.getInstance(RuntimeEnvironment.getApplication()).setTouchCaptureOn(true);
        start(new Intent());
        swipe(camera.findViewById(R.id.touch_controller), 100, 150, 100, 150);
        idle();
        camera.onAutoFocus(true, device());
        idle();
        assertEquals(PreEditorActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
