// Stand-in for the ufotosoft share library's AppInstallChecker: whether sharing can go out (a network is up).
package com.ufotosoft.share.social;

import android.app.Activity;

import com.melnetor.util.CommonUtil;

public class AppInstallChecker {
    public static boolean isAvailable(Activity activity) {
        return CommonUtil.isNetworkAvailable(activity);
    }
}
