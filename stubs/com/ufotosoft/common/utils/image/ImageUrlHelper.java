// Stand-in for the ufotosoft common library's ImageUrlHelper: a server-relative image path to a full URL on the content server.
package com.ufotosoft.common.utils.image;

import android.content.Context;

import com.solmevia.photo.AppConfig;

public class ImageUrlHelper {
    /** Absolute http(s) URLs pass through; other paths are put on AppConfig's server URL. */
    public static String getImageUrl(String path, Context context) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return AppConfig.getInstance().getServerUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
