// Plain stand-in for the ad SDK's configuration: keeps the placeholder images the house ad shows.
package com.ufotosoft.ad;

import com.solmevia.photo.R;

public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public int coverPlaceholder = R.drawable.main_null_ads_bg;
    public int iconPlaceholder = R.drawable.main_rect_ads_icon;

    public static AdConfig getInstance() {
        return instance;
    }

    public void setPlaceholders(int coverRes, int iconRes) {
        coverPlaceholder = coverRes;
        iconPlaceholder = iconRes;
    }
}
