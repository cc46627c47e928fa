// Stand-in for the ufotosoft common library's DisplayUtil: dp to pixels.
package com.ufotosoft.common.utils;

import android.app.Activity;

public class DisplayUtil {
    public static int dp2px(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
