// Stand-in for the Facebook SDK's FacebookSdk (plain stand-in, no Facebook service here): initialising does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Does nothing here, while the Facebook SDK's call sets the SDK up for the app.
     */
    public static void sdkInitialize(Context context) {
    }
}
