// Stand-in for the share library's ShareOverlayView: the share panel, listing the apps that take an image and sending it to them.
package com.ufotosoft.share.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.photo.R;

import java.util.List;

public class ShareOverlayView extends LinearLayout {
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<?> adapter;
    private Handler returnHandler;
    private boolean hintSent;

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.share_overlay_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.share_target_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /** The origin only chose the library's statistics; nothing here depends on it. */
    public void setFromActivity(int from) {
    }

    public void setReturnHandler(Handler handler) {
        returnHandler = handler;
    }

    /** Lists the apps that take an image (plus "more", a chooser); a tap sends the image (uri) there. */
    public void setShareInfo(String path, Uri uri) {
        final Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        final PackageManager pm = getContext().getPackageManager();
        final List<ResolveInfo> targets = pm.queryIntentActivities(send, 0);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return targets.size() + 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(parent.getContext());
                item.setGravity(Gravity.CENTER);
                item.setPadding(16, 8, 16, 8);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                TextView item = (TextView) holder.itemView;
                final ResolveInfo target = position < targets.size() ? targets.get(position) : null;
                Drawable icon = target == null ? getContext().getDrawable(R.drawable.share_more_icon) : target.loadIcon(pm);
                int size = getResources().getDimensionPixelSize(R.dimen.share_target_icon);
                icon.setBounds(0, 0, size, size);
                item.setCompoundDrawables(null, icon, null, null);
                item.setText(target == null ? getContext().getString(R.string.share_more) : target.loadLabel(pm));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (target == null) {
                            getContext().startActivity(Intent.createChooser(send, getContext().getString(R.string.share_title)));
                        } else {
                            Intent one = new Intent(send);
                            one.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                            getContext().startActivity(one);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /** When enabled, tells the return handler once (message 9) to run the scroll hint. */
    public void setScrollHintEnabled(boolean enabled) {
        if (enabled && !hintSent) {
            hintSent = true;
            returnHandler.sendEmptyMessage(9);
        }
    }

    public View getAdRootView() {
        return findViewById(R.id.native_ad_root);
    }

    public void release() {
        recyclerView.setAdapter(null);
        returnHandler = null;
    }
}
