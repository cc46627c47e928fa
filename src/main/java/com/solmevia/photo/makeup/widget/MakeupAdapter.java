/*
 * Feeds a RecyclerView with MakeListItemView rows from its own copy of the items. The selected row
 * and the downloading rows are kept by position, not by item. Taps go to the listener with the row
 * view, the item and the position. setData and setSelectedIndex refresh every row themselves;
 * addDownloading and removeDownloading only change the set.
 */
package com.solmevia.photo.makeup.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solmevia.photo.makeup.data.MakeupItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The makeup list: one MakeListItemView per item, the selected one highlighted, online ones with a
 * download mark or, while downloading, a progress bar.
 */
public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.Holder> {

    public interface MakeupItemListener {
        void onItemClick(MakeListItemView view, MakeupItem item, int position);
    }

    private final Context context;
    private final MakeupItemListener listener;
    private List<MakeupItem> items = new ArrayList<MakeupItem>();
    /**
     * Positions, not items: after setData reorders the list, these marks still point at the old
     * positions.
     */
    private final Set<Integer> downloading = new HashSet<Integer>();
    /**
     * A value of -1 means no row is selected.
     */
    private int selectedIndex = -1;

    public MakeupAdapter(Context context, MakeupItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Keeps a copy: the caller goes on changing its list. */
    public void setData(List<MakeupItem> data) {
        items = new ArrayList<MakeupItem>(data);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void addDownloading(int position) {
        // Does not notify, so the row only shows the bar after the caller triggers a rebind.
        downloading.add(position);
    }

    public void removeDownloading(int position) {
        // Boxed, so this removes the value from the set rather than an element at an index.
        downloading.remove(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new MakeListItemView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final MakeListItemView view = (MakeListItemView) holder.itemView;
        final MakeupItem item = items.get(position);
        // The selection and download state are read at bind time; a later change shows only after
        // a rebind.
        view.bind(item, position == selectedIndex, downloading.contains(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item and position are those captured at bind time.
                listener.onItemClick(view, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(MakeListItemView view) {
            super(view);
        }
    }
}
