/*
 * Static helper that binds ad id 9 into a view supplied by the caller, mapping the native slots to
 * that view's child ids and setting placeholder drawables before show. The load rule matches
 * GalleryAdController: the static shown flag lets only the first call reuse a ready, unexpired ad.
 * hideAds releases the id.
 */
package com.melnetor.ads.main;

import android.app.Activity;
import android.view.View;

import com.melnetor.ads.AdManager;
import com.solmevia.photo.R;
import com.ufotosoft.ad.AdConfig;
import com.ufotosoft.ad.nativead.NativeAdViewHolder;

public class NativeAdLoader {
    /**
     * Shared by all calls; true only until the first show.
     */
    private static boolean shown = true;

    public static void show(Activity activity, View adParent, AdManager.AdListener adListener){
        // 生成AdViewHolder
        NativeAdViewHolder viewHolder = new NativeAdViewHolder.Builder(adParent)
                .activity(activity)
                .title(R.id.native_title)
                .icon(R.id.native_icon)
                .coverImage(R.id.native_coverImage)
                .description(R.id.native_description)
                .callToAction(R.id.native_titleForAdButton)
                .adChoices(R.id.fb_adchoicesrootview)
                .build();
        AdConfig.getInstance().setPlaceholders(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
        // 非首次、未就绪或已过期时加载广告
        if(!shown || !AdManager.isAdReady(9) || AdManager.isAdExpired(9)) {
            AdManager.loadAd(activity, 9);
        }
        // 加载并绑定广告
        AdManager.show(9, viewHolder, adListener);
        shown = false;
    }

    public static void hideAds(){
        AdManager.release(9);
    }
}
