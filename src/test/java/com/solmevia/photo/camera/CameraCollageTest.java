/*
 * Tests the camera's collage mode on top of CameraTestBase, which supplies the started camera, its
 * controller, shoot, device and leaveAndReturn. Shots fill the collage's cells one by one, tracked
 * by collageIndex. The last shot starts CollageActivity with the collage path and one file Uri per
 * cell, and a replace result sends the index back to that cell. The emoji collage stays locked
 * unless the isCollageUnlocked preferences say otherwise, and sharing unlocks it through
 * CollageStorage, which the camera panel listens to while the camera is alive.
 */
package com.solmevia.photo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.TextView;

import com.melnetor.collage.CollageStorage;
import com.solmevia.photo.R;
import com.solmevia.photo.editor.CollageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Camera collages: one shot per cell, then the collage editor; retake; the locked emoji collage. */
public class CameraCollageTest extends CameraTestBase {
    /**
     * The emoji collage's path in CollageStorage, compared exactly as written, including its
     * space.
     */
    static final String EMOJI = "collage/1_1_2_2 _emoji";

    /** On a 1080-wide screen a collage cell is shot at the smallest 4:3 size at least 1024 wide. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fourCellCollageShootsEachCellThenOpensTheEditorAndRetakesACell() {
        // Marks the collage as unlocked before start, so selecting the emoji collage below takes
        // it directly instead of showing the share dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE).edit()
                .putBoolean("isCollageFaceBookUnlocked", true).commit();
        start(new Intent());
        camera.findViewById(R.id.camera_btn_collage).performClick();
        camera.cameraPanel.selectEmojiFilter();
        assertEquals(EMOJI, camera.collageSession.getPath());
        for (int cell = 0; cell < 4; cell++) {
            // Each shot advances collageIndex by one, and the fourth shot starts the editor.
            assertEquals(cell, camera.collageIndex);
            shoot();
        }
        // 360 dp at 3x density is 1080 px wide, and the picture size chosen for that width is 1280
        // wide.
        assertEquals(1280, device().getParameters().getPictureSize().width);
        final Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(EMOJI, editor.getStringExtra("collage"));
        Parcelable[] uris = editor.getParcelableArrayExtra("uri");
        assertEquals(4, uris.length);
        // Cell files sit in the app's files directory; the fourth cell, index 3, is 3.jpg.
        assertEquals(Uri.fromFile(camera.getFileStreamPath("3.jpg")), uris[3]);

        // A replace of 2 sends the camera back to reshoot cell 2 only. One shot then reopens the
        // editor with retake_times 1.
        leaveAndReturn(() -> shadowOf(camera).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("replace", 2)));
        assertEquals(2, camera.collageIndex);
        shoot();
        Intent again = shadowOf(camera).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("retake_times", 0));
    }

    /** Tapping the locked emoji collage offers sharing; after a share and the return it is unlocked and chosen. */
    @Test
    public void lockedCollageUnlocksAfterSharing() {
        start(new Intent());
        camera.findViewById(R.id.camera_btn_collage).performClick();
        camera.cameraPanel.selectEmojiFilter();
        // Still locked: the path stays on the previous collage, and a share dialog opens instead.
        assertNotEquals(EMOJI, camera.collageSession.getPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_facebook_ll).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(camera).getNextStartedActivity().getAction());

        // The return from the share is what unlocks the collage; nothing needs to happen while
        // away.
        leaveAndReturn(() -> { });
        int emoji = 0;
        // Finds the emoji collage's index by its path. If nothing matched, get would run past the
        // end of the list and throw.
        while (!CollageStorage.getInstance(camera).getCollages().get(emoji).getPath().equals(EMOJI)) {
            emoji++;
        }
        assertEquals(0, CollageStorage.getInstance(camera).getCollages().get(emoji).getLockType());
        assertEquals(EMOJI, camera.collageSession.getPath());
        // The label counts current cell over total: the first of four.
        assertEquals("1/4", ((TextView) camera.findViewById(R.id.collage_label)).getText().toString());
    }

    /** A closed camera leaves no listener in the collage storage, which outlives it. */
    @Test
    public void closedCameraLeavesNoCollageListener() {
        start(new Intent());
        // The private listeners list is read once and checked again after destroy, so the second
        // check sees removals made on that same list object.
        List<?> listeners = ReflectionHelpers.getField(CollageStorage.getInstance(camera), "listeners");
        assertTrue(listeners.contains(camera.cameraPanel));
        camera.finish();
        controller.pause().stop().destroy();
        // finish alone is not enough; the panel must be gone once the controller has destroyed the
        // activity.
        assertFalse(listeners.contains(camera.cameraPanel));
    }
}
