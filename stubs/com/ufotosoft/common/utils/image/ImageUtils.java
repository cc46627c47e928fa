// Stand-in for the ufotosoft common library's ImageUtils: the same path-to-URL rule as ImageUrlHelper.
package com.ufotosoft.common.utils.image;

import android.content.Context;

public class ImageUtils {
    public static String resolveUrl(String path, Context context) {
        return ImageUrlHelper.getImageUrl(path, context);
    }
}
