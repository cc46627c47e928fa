/*
 * Delegates the Uri-to-path lookup to ImagePathUtil, which decides what Uris it cannot resolve
 * yield.
 */
package com.melnetor.util;

import android.content.Context;
import android.net.Uri;

import com.thundersoft.hz.selfportrait.util.ImagePathUtil;

/** A photo Uri (content or file) to its file path. */
public class UriUtil {
    public static String getPath(Context context, Uri uri) {
        return ImagePathUtil.getPath(context, uri);
    }
}
