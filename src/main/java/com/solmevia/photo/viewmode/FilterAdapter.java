/*
 * Shows FilterManager's display list as fixed-width FilterListItemView cells, marking the selected
 * index and the names listed as new. A tap selects the filter only when its lock type is 0, but
 * every tap reaches the listener with its index. FilterManager is initialised in the constructor
 * before the list is fetched, and that list object serves every position afterwards.
 * getRandomIndex picks among unlocked filters other than the current selection.
 */
package com.solmevia.photo.viewmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The filters of FilterManager's display list. A tap on an unlocked filter selects it; every tap
 * goes to the listener, which applies the filter or asks to unlock it.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnFilterClickListener {
        void onFilterClick(int position, Filter filter);

        void onRefreshList();
    }

    private final Activity activity;
    private final OnFilterClickListener listener;
    private final List<Filter> filters;
    private final Random random = new Random();
    /**
     * Exact names split on commas with no trimming, so "a, b" marks "a" and " b".
     */
    private List<String> newNames;
    /**
     * -1 means nothing is selected, and no bound position matches it.
     */
    private int selected = -1;

    /** newNames: comma-separated names marked new; mode 1 camera, 2 editor. */
    public FilterAdapter(Activity activity, String newNames, OnFilterClickListener listener, int mode, FilterListView list) {
        this.activity = activity;
        this.listener = listener;
        FilterManager.init(activity);
        // Read right after init with the same activity; all later lookups by position index into
        // this list.
        filters = FilterManager.getDisplayFilterList();
        this.newNames = Arrays.asList(newNames.split(","));
    }

    public Filter getFilter(int position) {
        return filters.get(position);
    }

    public int getFilterCount() {
        return filters.size();
    }

    /** A random unlocked filter other than the selected one (if there is another). */
    public int getRandomIndex() {
        List<Integer> choices = new ArrayList<Integer>();
        for (int i = 0; i < filters.size(); i++) {
            // The current selection and every locked filter are left out of the choices.
            if (i != selected && filters.get(i).getLockType() == 0) {
                choices.add(i);
            }
        }
        // With five filters, 2 selected and 4 locked, the choices are 0, 1 and 3. With no choice
        // left, the method returns the selection, or 0 when nothing is selected.
        return choices.isEmpty() ? Math.max(selected, 0) : choices.get(random.nextInt(choices.size()));
    }

    public void setNewFilterNames(String names) {
        newNames = Arrays.asList(names.split(","));
        // Only the listener is told; the adapter sends no change notice itself, so the listener's
        // refresh decides when cells show the new marks.
        listener.onRefreshList();
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setSelectedPosition.
     */
    public void setSelectedIndex(int position) {
        setSelectedPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = new FilterListItemView(activity);
        // Every cell gets the same width from resources and fills the list's height.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.filter_item_width);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Filter filter = filters.get(position);
        ((FilterListItemView) holder.itemView).bind(filter, position == selected,
                newNames.contains(filter.getName()), CameraHelper.getInstance(activity).isWhiteBackground());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at tap time, so it stays right if the list changed after
                // binding.
                int index = holder.getAdapterPosition();
                Filter clicked = filters.get(index);
                // A locked filter leaves the highlight where it was, yet the listener below still
                // receives it.
                if (clicked.getLockType() == 0) {
                    setSelectedPosition(index);
                }
                listener.onFilterClick(index, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
