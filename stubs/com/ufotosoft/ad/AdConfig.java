// Plain stand-in for the ad SDK's configuration: keeps the placeholder images the house ad shows.
package com.ufotosoft.ad;

public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public int coverPlaceholder;
    public int iconPlaceholder;

    public static AdConfig getInstance() {
        return instance;
    }

    public void setPlaceholders(int coverRes, int iconRes) {
        coverPlaceholder = coverRes;
        iconPlaceholder = iconRes;
    }
}
