// Stand-in for the ufotosoft shop library's NetworkUtil: whether the active network is connected.
package com.ufotosoft.shop.util;

import android.content.Context;

import com.melnetor.util.CommonUtil;

public class NetworkUtil {
    public static boolean isAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }
}
