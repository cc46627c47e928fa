// Stand-in for the gallery library's CollageListView: a horizontal row of collage templates.
package com.ufotosoft.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ufotosoft.collage.CollageListItemView;
import com.ufotosoft.template.CollageInfo;

import java.util.List;

public class CollageListView extends HorizontalScrollView {
    private final LinearLayout row;
    private CollageListItemView.OnItemClickListener listener;

    public CollageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setListener(CollageListItemView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getPhotoItemWidth() {
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    /** Shows the templates and taps the one at selected, which lays it out through the listener. */
    public void setCollages(List<CollageInfo> collages, int selected) {
        row.removeAllViews();
        if (collages == null) {
            return;
        }
        for (int i = 0; i < collages.size(); i++) {
            row.addView(new CollageListItemView(getContext(), collages.get(i), i, listener),
                    new LinearLayout.LayoutParams(getPhotoItemWidth(), getPhotoItemWidth()));
        }
        if (selected >= 0 && selected < collages.size()) {
            row.getChildAt(selected).performClick();
        }
    }

    public void scrollToPosition(int position) {
        scrollTo(position * getPhotoItemWidth(), 0);
    }

    public void release() {
        row.removeAllViews();
    }
}
