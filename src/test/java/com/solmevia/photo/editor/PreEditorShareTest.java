/*
 * Walks the whole edit-and-share round trip across five activities: home screen, gallery, editor,
 * share screen and back. Robolectric does not pass results between activities, so the test reads
 * each started intent from the shadows, builds the next activity from it, and hands each result
 * back to the one that asked for it. Two returns from the share screen are checked: continuing
 * editing, which sends the user back to the home screen and into the gallery again, and choosing a
 * shop filter, which reaches the home screen as a camera start. A last check shows that the editor
 * closes when the row's file is missing. Cleanup reuses PreEditorSaveTest's deletion of saved
 * photos.
 */
package com.solmevia.photo.editor;

import static com.solmevia.photo.camera.CameraTestBase.waitFor;
import static com.solmevia.photo.editor.PreEditorSaveTest.idle;
import static com.solmevia.photo.editor.PreEditorSaveTest.savedPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melnetor.gallery.FakeMediaProvider;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.share.ShareActivity;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.ufotosoft.gallery.widget.GalleryLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorShareTest {
    @After
    public void deleteSavedPhotos() {
        // The save directory is static and shared, so the same cleanup applies here.
        new PreEditorSaveTest().deleteSavedPhotos();
    }

    @Test
    public void sharingAGalleryPhotoOpensTheShareScreenAndContinueEditReturnsToTheGallery() throws Exception {
        AppConfig.getInstance().putBoolean("ad_free_purchased", true);
        FakeMediaProvider media = FakeMediaProvider.install();
        // The returned uri is the identity that the gallery must pass on to the editor unchanged.
        Uri photo = media.add(PreEditorSaveTest.photo().getPath(), 11, "Camera");

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.main_edit).performClick();
        // Takes the gallery intent off the shadow's queue; clearNextStartedActivities below drops
        // any other intents queued by then.
        ShadowActivity.IntentForResult toGallery = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals("gallery", toGallery.intent.getStringExtra("enter_edit"));
        assertTrue(toGallery.requestCode >= 0); // a result comes back
        shadowOf(home.get()).clearNextStartedActivities();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery.intent).setup().get();
        final GalleryLayout layout = (GalleryLayout) gallery.findViewById(R.id.gallery_layout);
        // The gallery loads asynchronously; one child means its single entry is shown.
        waitFor(() -> layout.getChildCount() == 1);
        // The first click opens the entry and loads its contents. After loading, the first child
        // is the photo, and the second click starts the editor.
        layout.getChildAt(0).performClick();
        waitFor(() -> !layout.isLoading());
        idle();
        layout.getChildAt(0).performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(photo, toEditor.intent.getData());
        assertEquals(2, toEditor.intent.getIntExtra("openFrom", 0));

        final PreEditorActivity editor = Robolectric.buildActivity(PreEditorActivity.class, toEditor.intent).setup().get();
        idle();
        editor.findViewById(R.id.iv_pre_editor_bottom_camery).performClick();
        // The editor saves before it opens the share screen, and that save is asynchronous, so the
        // test polls the shadow until a start appears.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toShare = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), toShare.intent.getComponent().getClassName());
        // The share screen receives the path that was just written to the media store, which
        // savedPath() reads back.
        assertEquals(savedPath(), toShare.intent.getStringExtra("shareImagePath"));
        assertTrue(toShare.intent.getData() != null);
        // The gallery origin (2) is passed on from the editor's openFrom to the share screen.
        assertEquals(2, toShare.intent.getIntExtra("shareActivityCallFromGallery", 0));

        // "Continue editing" on the share screen: the toback goes up to the home screen, which opens the
        // gallery in edit mode again.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare.intent).setup().get();
        share.findViewById(R.id.ll_left).performClick();
        // Results are delivered step by step: share to editor, then editor to gallery. Each of
        // them finishes and passes a toback naming the home screen upward.
        shadowOf(editor).receiveResult(toShare.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertTrue(editor.isFinishing());
        shadowOf(gallery).receiveResult(toEditor.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getResultIntent().getStringExtra("toback"));
        shadowOf(home.get()).clearNextStartedActivities();
        // The gallery's result is not delivered to home here. Pausing and resuming alone make it
        // start the gallery in edit mode again, and from_type reads 0 afterwards.
        home.pause().resume();
        assertEquals("gallery", shadowOf(home.get()).getNextStartedActivity().getStringExtra("enter_edit"));
        assertEquals(0, AppConfig.getInstance().getAppTempInt("from_type"));

        // A shop filter chosen on the share screen (return type 5) goes up through the gallery to the home
        // screen, which opens the camera on the new filter.
        PreEditorActivity again = Robolectric.buildActivity(PreEditorActivity.class, toEditor.intent).setup().get();
        shadowOf(again).receiveResult(toShare.intent, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 5));
        assertTrue(again.isFinishing());
        shadowOf(gallery).receiveResult(toEditor.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        shadowOf(home.get()).clearNextStartedActivities();
        // This time the chain runs all the way to home, which starts its next activity with
        // shopNewFilterEn set.
        shadowOf(home.get()).receiveResult(toGallery.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getBooleanExtra("shopNewFilterEn", false));

        // A row whose file is gone: the editor closes.
        Uri gone = media.add(new File(System.getProperty("java.io.tmpdir"), "gone.jpg").getPath(), 11, "Camera");
        assertTrue(Robolectric.buildActivity(PreEditorActivity.class, new Intent(toEditor.intent).setData(gone))
                .create().get().isFinishing());
    }
}
