/*
 * Turns an icon into a gift button: a tap inflates a native ad block into a fresh dialog and asks
 * NativeAdLoader to fill it. The dialog only appears once the ad has loaded, and it closes when
 * the ad is clicked. destroy unhooks the icon and closes the most recent dialog.
 */
package com.solmevia.photo.giftbox;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.main.NativeAdLoader;
import com.solmevia.photo.R;

/**
 * The gift icon in an editor's top bar: a tap shows a native ad in a small dialog.
 */
public class GiftBox implements View.OnClickListener {
    private final Activity activity;
    private final ImageView icon;
    /**
     * Replaced on every tap; it holds the last dialog created.
     */
    private Dialog dialog;

    public GiftBox(Activity activity, ImageView icon) {
        this.activity = activity;
        this.icon = icon;
        icon.setImageResource(R.drawable.gift_box);
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap builds a new block and a new dialog, so one ad view is never reused.
        View block = activity.getLayoutInflater().inflate(R.layout.native_ad_block, null);
        dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(block);
        NativeAdLoader.show(activity, block, new AdManager.AdListener() {
            @Override
            public void onAdLoaded() {
                // If the ad never loads, the dialog is never shown.
                dialog.show();
            }

            @Override
            public void onAdClicked() {
                dialog.dismiss();
            }
        });
    }

    public void destroy() {
        // Unhooks the icon first, so no new dialog can be made after destroy.
        icon.setOnClickListener(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
