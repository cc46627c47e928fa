/*
 * A Robolectric test that starts MainActivity and checks the gallery ad view. It expects the house
 * ad's title, action text and image, with the action button laid out below the AdChoices
 * container. It then loads a native ad block and expects the load listener to have fired with the
 * house ad text. Finally it sets the ad-free purchase flag and expects a newly built gallery ad
 * view to be gone.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.ads.gallery.GalleryAdController;
import com.melnetor.ads.main.NativeAdLoader;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void galleryAndShareAdsShowTheHouseAdUnlessAdFree() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View galleryAd = new GalleryAdController(activity).getView();
        assertEquals(View.VISIBLE, galleryAd.getVisibility());
        assertEquals(activity.getString(R.string.house_ad_title),
                ((TextView) galleryAd.findViewById(com.facebook.R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.house_ad_action),
                ((TextView) galleryAd.findViewById(R.id.action)).getText().toString());
        // On a fresh start the ad has its placeholder image, and the AdChoices mark leaves the button free.
        assertNotNull(((ImageView) galleryAd.findViewById(com.facebook.R.id.image)).getDrawable());
        // Measured at an exact 480-pixel width with free height, then laid out to that size, so
        // the top and bottom positions compared below are real.
        galleryAd.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        galleryAd.layout(0, 0, 480, galleryAd.getMeasuredHeight());
        assertTrue(galleryAd.findViewById(R.id.action).getTop()
                >= galleryAd.findViewById(R.id.adchoice_container).getBottom());

        View block = activity.getLayoutInflater().inflate(R.layout.native_ad_block, null);
        final boolean[] loaded = {false};
        // loaded is a one-element array so the anonymous listener can set it. The assertion right
        // after show expects the callback to have run before show returns.
        NativeAdLoader.show(activity, block, new AdManager.LoadListener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        assertTrue(loaded[0]);
        assertEquals(activity.getString(R.string.house_ad_text),
                ((TextView) block.findViewById(R.id.native_description)).getText().toString());

        // The flag is stored before a new controller is built, and visibility is checked on that
        // new instance.
        AppConfig.getInstance().putBoolean("ad_free_purchased", true);
        assertEquals(View.GONE, new GalleryAdController(activity).getView().getVisibility());
    }
}
