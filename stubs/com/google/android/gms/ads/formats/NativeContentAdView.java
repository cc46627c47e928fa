// Plain stand-in for the AdMob native content ad frame: a plain container.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bare frame here, while AdMob's view also keeps the asset views and the ad bound to them.
 */
public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
