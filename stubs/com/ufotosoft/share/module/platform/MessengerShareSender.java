// Stand-in for the ufotosoft share library's MessengerShareSender: sends the app's share text to Messenger.
package com.ufotosoft.share.module.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.solmevia.photo.R;

public class MessengerShareSender {
    public static void send(Activity activity) {
        sendTo(activity, "com.facebook.orca");
    }

    /** ACTION_SEND of the app's share text and link to the app with that package; false if none. */
    static boolean sendTo(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text)
                        + " https://play.google.com/store/apps/details?id=" + context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
