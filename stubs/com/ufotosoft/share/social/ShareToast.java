// Stand-in for the ufotosoft share library's ShareToast: a short toast of a string resource.
package com.ufotosoft.share.social;

import android.app.Activity;
import android.widget.Toast;

public class ShareToast {
    public static void show(Activity activity, int textRes) {
        Toast.makeText(activity, textRes, Toast.LENGTH_SHORT).show();
    }
}
