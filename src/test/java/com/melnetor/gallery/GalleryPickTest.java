/*
 * Drives the gallery picker end to end in Robolectric, with three photos in a fake media store. It
 * walks through the album list, one album's photo grid, and the chosen photo's Uri coming back as
 * the activity result. It then checks the makeup entry, where the editor's result closes the
 * gallery. Every step that reloads the list is followed by waitForList, which runs the main looper
 * until the background query is shown. waitForList then lays the layout out so its children exist
 * for getChildAt and performClick.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnetor.util.CommonUtil;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.makeup.MakeupActivity;
import com.ufotosoft.gallery.widget.GalleryLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    @Test
    public void pickingAPhotoReturnsItsUriToTheCaller() throws Exception {
        FakeMediaProvider media = FakeMediaProvider.install();
        // Insertion gives ids 1, 2, 3 to a, b, c, and the provider lists them c, b, a. Camera's
        // newest photo c is therefore newer than Trip's only photo b, which puts Camera first.
        media.add("/sdcard/DCIM/Camera/a.jpg", 11, "Camera");
        Uri trip = media.add("/sdcard/Pictures/Trip/b.jpg", 22, "Trip");
        media.add("/sdcard/DCIM/Camera/c.jpg", 11, "Camera");

        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        caller.startActivityForResult(CommonUtil.buildIntent(CommonUtil.TYPE.GALLERY), 257);
        // The gallery intent the app builds is captured instead of handled, then used to build
        // GalleryActivity, so the gallery sees the same extras a real launch carries.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        GalleryLayout layout = (GalleryLayout) gallery.findViewById(R.id.gallery_layout);

        waitForList(layout);
        assertEquals(GalleryLayout.TYPE_BUCKETS, layout.getType());
        // Two buckets: 11 holding a and c, and 22 holding b.
        assertEquals(2, layout.getChildCount());
        // Albums in the order of their newest photo.
        View cameraName = layout.getChildAt(0).findViewById(R.id.gallery_bucket_name);
        assertEquals("Camera (2)", ((TextView) cameraName).getText().toString());
        layout.getChildAt(0).performClick();
        waitForList(layout);
        // The album's two photos after the gallery ad.
        assertEquals(GalleryLayout.TYPE_PHOTOS, layout.getType());
        // The ad cell sits at index 0, followed by c and a, so there are 3 children.
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(0).findViewById(R.id.anim_container) != null);

        gallery.onBackPressed();
        waitForList(layout);
        // Back on the album list, index 1 is Trip. In its grid, index 1 is the first photo after
        // the ad, b, whose Uri was kept in trip.
        layout.getChildAt(1).performClick();
        waitForList(layout);
        layout.getChildAt(1).performClick();

        // Picking finishes the gallery with RESULT_OK and carries the photo Uri as the result
        // data.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Uri picked = shadowOf(gallery).getResultIntent().getData();
        assertEquals(trip, picked);

        // Makeup mode: the makeup screen's way home ("toback") comes back up through the gallery.
        GalleryActivity makeup = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("enter_edit", "makeup")).setup().get();
        layout = (GalleryLayout) makeup.findViewById(R.id.gallery_layout);
        waitForList(layout);
        // Index 0 opens Camera, and index 1 then picks its newest photo, c. In makeup mode this
        // starts the makeup screen for a result instead of returning the photo.
        layout.getChildAt(0).performClick();
        waitForList(layout);
        layout.getChildAt(1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(makeup).getNextStartedActivityForResult();
        assertEquals(MakeupActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertTrue(opened.requestCode >= 0); // a result comes back
        // Handing back a result that carries toback makes the gallery finish too.
        shadowOf(makeup).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
        assertTrue(makeup.isFinishing());
    }

    /** Runs the main looper until the list's background query has been shown and laid out. */
    public static void waitForList(GalleryLayout layout) throws InterruptedException {
        // Runs at most 200 rounds of 10 ms, about 2 s in all. Each round idles the main looper so
        // the query's posted results reach the layout, and the loop stops once loading is over and
        // an adapter is set.
        for (int i = 0; i < 200 && (layout.isLoading() || layout.getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted during the last round, before the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit exact 480 by 800 measure and layout puts the children in place for
        // getChildAt and performClick.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }
}
