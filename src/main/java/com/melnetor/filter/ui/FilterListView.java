/*
 * Lays filters out in one horizontal scrolling row and exposes the visible range, a full adapter
 * refresh and a scroll that stops at the last item; refresh and scrollToItem need an adapter set
 * first.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The horizontal row of filters. */
public class FilterListView extends RecyclerView {
    private final LinearLayoutManager layoutManager;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    public void scrollToItem(int position) {
        // Clamps past-the-end positions to the last item, so a stored position still works with a
        // shorter list.
        scrollToPosition(Math.min(position, getAdapter().getItemCount() - 1));
    }
}
