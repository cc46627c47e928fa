/*
 * One row of the makeup list. bind loads the item's icon with Glide and sets the name and the
 * selected state. It shows the download mark for online items that are not downloading, and a
 * progress bar for those that are. MakeupAdapter calls bind on every rebind. During a download,
 * setProgress updates the bar directly.
 */
package com.solmevia.photo.makeup.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmevia.photo.R;
import com.solmevia.photo.makeup.data.MakeupItem;
import com.solmevia.photo.makeup.data.OnlineMakeupItem;

/**
 * One entry of the makeup list: icon and name, a download mark and a download progress bar.
 */
public class MakeListItemView extends FrameLayout {
    private final ImageView icon;
    private final TextView name;
    private final View downIcon;
    private final ProgressBar progress;

    public MakeListItemView(Context context) {
        super(context);
        inflate(context, R.layout.makeup_list_item, this);
        icon = (ImageView) findViewById(R.id.makeup_item_icon);
        name = (TextView) findViewById(R.id.makeup_item_name);
        downIcon = findViewById(R.id.makeup_item_down);
        progress = (ProgressBar) findViewById(R.id.makeup_item_progress);
    }

    void bind(MakeupItem item, boolean selected, boolean downloading) {
        // The application context ties the load to the app rather than to this view's activity.
        // getIcon may give a File, an asset URI or a remote URL.
        Glide.with(getContext().getApplicationContext()).load(item.getIcon()).into(icon);
        name.setText(item.getName());
        setSelected(selected);
        // Downloaded items come back as plain MakeupItem objects, so they never show the mark.
        setDownIconVisible(item instanceof OnlineMakeupItem && !downloading ? VISIBLE : GONE);
        setProgressDownloadVisible(downloading ? VISIBLE : GONE);
    }

    public void setDownIconVisible(int visibility) {
        downIcon.setVisibility(visibility);
    }

    public void setProgressDownloadVisible(int visibility) {
        progress.setVisibility(visibility);
    }

    public void setProgress(int percent) {
        // The bar's maximum is not set here, so the ProgressBar default of 100 applies to percent.
        progress.setProgress(percent);
    }
}
