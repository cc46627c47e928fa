// Stand-in for the ufotosoft share library's TwitterShareManager: sends the app's share text to Twitter.
package com.ufotosoft.share.module.platform;

import android.app.Activity;

public class TwitterShareManager {
    private static final TwitterShareManager INSTANCE = new TwitterShareManager();

    public static TwitterShareManager getInstance() {
        return INSTANCE;
    }

    public boolean share(Activity activity) {
        return MessengerShareSender.sendTo(activity, "com.twitter.android");
    }
}
