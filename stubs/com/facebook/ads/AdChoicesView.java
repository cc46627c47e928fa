// Plain stand-in for the Facebook Audience Network AdChoices badge: a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) {
        super(context);
        // Only a plain text label with no click action, unlike the Audience Network view, which
        // shows the clickable AdChoices icon.
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
