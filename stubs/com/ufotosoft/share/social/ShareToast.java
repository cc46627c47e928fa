// Stand-in for the ufotosoft share library's ShareToast: a short toast of a string resource.
package com.ufotosoft.share.social;

import android.app.Activity;

import com.melnetor.util.ToastHelper;

public class ShareToast {
    public static void show(Activity activity, int textRes) {
        ToastHelper.show(activity, textRes);
    }
}
