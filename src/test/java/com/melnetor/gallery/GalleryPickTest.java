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
import com.melnetor.util.UriUtil;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.makeup.MakeupActivity;
import com.thundersoft.hz.selfportrait.util.ImagePathUtil;
import com.ufotosoft.gallery.widget.GalleryLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    @Test
    public void pickingAPhotoReturnsItsUriToTheCaller() throws Exception {
        FakeMediaProvider media = FakeMediaProvider.install();
        media.add("/sdcard/DCIM/Camera/a.jpg", 11, "Camera");
        Uri trip = media.add("/sdcard/Pictures/Trip/b.jpg", 22, "Trip");
        media.add("/sdcard/DCIM/Camera/c.jpg", 11, "Camera");

        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        caller.startActivityForResult(CommonUtil.buildIntent(CommonUtil.TYPE.GALLERY), 257);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        GalleryLayout layout = (GalleryLayout) gallery.findViewById(R.id.gallery_layout);

        waitForList(layout);
        assertEquals(GalleryLayout.TYPE_BUCKETS, layout.getType());
        assertEquals(2, layout.getChildCount());
        // Albums in the order of their newest photo.
        View cameraRow = layout.getChildAt(0).findViewById(R.id.gallery_bucket_name);
        assertEquals("Camera (2)", ((TextView) cameraRow).getText().toString());
        layout.getChildAt(0).performClick();
        waitForList(layout);
        // The album's two photos after the gallery ad.
        assertEquals(GalleryLayout.TYPE_PHOTOS, layout.getType());
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(0).findViewById(R.id.anim_container) != null);

        gallery.onBackPressed();
        waitForList(layout);
        layout.getChildAt(1).performClick();
        waitForList(layout);
        layout.getChildAt(1).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Uri picked = shadowOf(gallery).getResultIntent().getData();
        assertEquals(trip, picked);
        assertEquals("/sdcard/Pictures/Trip/b.jpg", ImagePathUtil.getPath(caller, picked));
        assertEquals("/sdcard/Pictures/Trip/b.jpg", UriUtil.getPath(caller, Uri.fromFile(new File("/sdcard/Pictures/Trip/b.jpg"))));
    }

    /** Makeup mode opens MakeupActivity for a result, so a share screen's "home" passes through here. */
    @Test
    public void makeupReturnsThroughTheGallery() throws Exception {
        FakeMediaProvider.install().add("/sdcard/DCIM/Camera/a.jpg", 11, "Camera");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("enter_edit", "makeup")).setup().get();
        GalleryLayout layout = (GalleryLayout) gallery.findViewById(R.id.gallery_layout);
        waitForList(layout);
        layout.getChildAt(0).performClick();
        waitForList(layout);
        layout.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode); // -1 (plain startActivity) would get no result
        Intent makeup = started.intent;
        assertEquals(MakeupActivity.class.getName(), makeup.getComponent().getClassName());
        shadowOf(gallery).receiveResult(makeup, Activity.RESULT_OK,
                new Intent().putExtra("toback", MainActivity.class.getName()));
        assertTrue(gallery.isFinishing());
    }

    /** Runs the main looper until the list's background query has been shown and laid out. */
    public static void waitForList(GalleryLayout layout) throws InterruptedException {
        for (int i = 0; i < 200 && (layout.isLoading() || layout.getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }
}
