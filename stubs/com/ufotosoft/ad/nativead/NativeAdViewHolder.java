// Plain stand-in for the ad SDK's native ad holder: binds one plain house ad into the given views.
package com.ufotosoft.ad.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.ufotosoft.ad.AdConfig;

public class NativeAdViewHolder {
    private final View root;
    private final int titleId, iconId, coverId, descriptionId, actionId, adChoicesId;

    private NativeAdViewHolder(Builder builder) {
        root = builder.root;
        titleId = builder.title;
        iconId = builder.icon;
        coverId = builder.cover;
        descriptionId = builder.description;
        actionId = builder.action;
        adChoicesId = builder.adChoices;
    }

    /** Fills the holder's views with the ad; a tap on the root or the action reports a click. */
    public void bind(CharSequence title, CharSequence text, CharSequence action, View.OnClickListener onClick) {
        setText(titleId, title);
        setText(descriptionId, text);
        setText(actionId, action);
        setImage(iconId, AdConfig.getInstance().iconPlaceholder);
        setImage(coverId, AdConfig.getInstance().coverPlaceholder);
        View choices = root.findViewById(adChoicesId);
        if (choices instanceof ViewGroup) {
            ((ViewGroup) choices).removeAllViews();
            ((ViewGroup) choices).addView(new AdChoicesView(root.getContext()));
        }
        root.setOnClickListener(onClick);
        View actionView = root.findViewById(actionId);
        if (actionView != null) {
            actionView.setOnClickListener(onClick);
        }
    }

    private void setText(int id, CharSequence text) {
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private void setImage(int id, int res) {
        View v = root.findViewById(id);
        if (v instanceof ImageView && res != 0) {
            ((ImageView) v).setImageResource(res);
        }
    }

    public static class Builder {
        private final View root;
        private int title, icon, cover, description, action, adChoices;

        public Builder(View root) {
            this.root = root;
        }

        public Builder activity(Activity activity) {
            return this;
        }

        public Builder title(int id) {
            title = id;
            return this;
        }

        public Builder icon(int id) {
            icon = id;
            return this;
        }

        public Builder coverImage(int id) {
            cover = id;
            return this;
        }

        public Builder description(int id) {
            description = id;
            return this;
        }

        public Builder callToAction(int id) {
            action = id;
            return this;
        }

        public Builder adChoices(int id) {
            adChoices = id;
            return this;
        }

        public NativeAdViewHolder build() {
            return new NativeAdViewHolder(this);
        }
    }
}
