// Stand-in for the ufotosoft common library's DisplayUtil: dp to pixels.
package com.ufotosoft.common.utils;

import android.app.Activity;

import com.melnetor.util.DensityHelper;

public class DisplayUtil {
    public static int dp2px(Activity activity, int dp) {
        return DensityHelper.dpToPx(activity, dp);
    }
}
