// Stand-in for the ufotosoft share library's WeChatShareManager: sends the app's share text to WeChat.
package com.ufotosoft.share.module.platform;

import android.content.Context;

public class WeChatShareManager {
    private final Context context;

    private WeChatShareManager(Context context) {
        this.context = context;
    }

    public static WeChatShareManager getInstance(Context context) {
        return new WeChatShareManager(context.getApplicationContext());
    }

    public boolean share() {
        return MessengerShareSender.sendTo(context, "com.tencent.mm");
    }
}
