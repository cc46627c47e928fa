/*
 * Builds the first gallery item as a native ad: the constructor inflates a hidden ad layout and,
 * unless the app is ad-free, loads and binds ad id 106 into it. When AdManager reports the ad
 * loaded, the view is made visible on the UI thread and its container slides up into place. Clicks
 * are logged to two analytics loggers. Callers take the view through getView and call hideAds to
 * release the ad.
 */
package com.melnetor.ads.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.analytics.ActionLogger;
import com.melnetor.analytics.ClickLogger;
import com.melnetor.util.DensityHelper;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;
import com.ufotosoft.ad.nativead.NativeAdViewHolder;

public class GalleryAdController {
    private Activity activity;
    private View adView = null;
    private View animContainer = null;
    /**
     * Static, so every instance shares it. It starts true and becomes false after the first
     * loadAd, so only that first call can skip the load when the ad is already ready and
     * unexpired.
     */
    private static boolean shown = true;

    public GalleryAdController(Activity activity)
    {
        this.activity = activity;
        // Inflated without a parent and kept GONE until an ad arrives; when the app is ad-free it
        // stays GONE.
        adView = LayoutInflater.from(this.activity).inflate(R.layout.gallery_first_item_ads, null);
        animContainer = adView.findViewById(R.id.anim_container);
        adView.setVisibility(View.GONE);
        if(!AppConfig.getInstance().isAdFree()){
            loadAd();
        }
    }

    private void loadAd(){
        NativeAdViewHolder adViewHolder = new NativeAdViewHolder.Builder(adView)
                .title(com.facebook.R.id.title)
                .icon(com.facebook.R.id.image)
                .description(R.id.description)
                .callToAction(R.id.action)
                .adChoices(R.id.adchoice_container)
                .build();
        if(!shown || !AdManager.isAdReady(106) || AdManager.isAdExpired(106)) {
            AdManager.loadAd(activity, 106);
        }
        AdManager.show(106, adViewHolder, new AdManager.AdListener() {
            @Override
            public void onAdLoaded() {
                // Views may only be changed on the UI thread, so the callback posts there before
                // showing the view and starting the slide.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility(View.VISIBLE);
                        playShowAnimation();
                    }
                });
            }

            @Override
            public void onAdClicked() {
                ClickLogger.log(activity.getApplicationContext(), "gallery_ad_banner_click");
                ActionLogger.log(activity.getApplicationContext(), "gallery_camerabutton_ad_click");
            }
        });
        shown = false;
    }

    private void playShowAnimation() {
        ActionLogger.log(activity.getApplicationContext(), "gallery_camerabutton_ad_show");
        if (animContainer != null) {
            // translationY runs from 200dp (converted to px) to 0 over 500 ms, so the container
            // rises into place from 200dp below.
            PropertyValuesHolder propertyValue = PropertyValuesHolder.ofFloat("translationY", DensityHelper.dpToPx(activity, 200), 0);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(animContainer, propertyValue);
            objectAnimator.setDuration(500).start();
        }
    }

    public View getView(){
        // A view that already has a parent can't be added to another one, so a RelativeLayout
        // parent is emptied of all its children to free adView; other parent types are left in
        // place.
        if (adView.getParent() != null && adView.getParent() instanceof RelativeLayout){
            ((RelativeLayout)adView.getParent()).removeAllViews();
        }
        return adView;
    }

    public void hideAds(){
        AdManager.release(106);
    }
}
