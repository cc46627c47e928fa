/*
 * Binds each CollageSession to a CollageListItemView. Taps from touch and calls to selectByName
 * both go through click. An item with a nonzero lock type only reaches onLockedItemClicked and
 * leaves the selection unchanged. Otherwise the selection moves, the whole list rebinds, and
 * onItemSelected follows. The selected index lives here and starts from the constructor argument.
 */
package com.solmevia.photo.viewmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageSession;

import java.util.List;

/** The camera's collage list: a tap selects an unlocked collage, a locked one is reported instead. */
public class CollageListAdapter extends ListController {
    private final List<CollageSession> collages;
    private final CollageListItemView.OnItemClickListener listener;
    /**
     * Index of the highlighted collage, compared with each bound position; a value outside the
     * list highlights nothing.
     */
    private int selected;

    public CollageListAdapter(Activity activity, List<CollageSession> collages, int selected,
            CollageListItemView.OnItemClickListener listener) {
        this.collages = collages;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new CollageListItemView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((CollageListItemView) holder.itemView).bind(collages.get(position), position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time, not captured at bind time, so it
                // follows later changes to the list.
                click(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return collages.size();
    }

    @Override
    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** Acts as a tap on the collage whose folder is name. */
    @Override
    public void selectByName(String name) {
        for (int i = 0; i < collages.size(); i++) {
            // Matching is by path suffix with a leading slash, so name "a" matches ".../a" but not
            // ".../ba". Every match gets a click, in list order.
            if (collages.get(i).getPath().endsWith("/" + name)) {
                click(i);
            }
        }
    }

    private void click(int position) {
        CollageSession item = collages.get(position);
        if (item.getLockType() != 0) {
            listener.onLockedItemClicked(item);
        } else {
            // The highlight moves before the listener runs, so onItemSelected is called with the
            // new index already stored.
            setSelectedPosition(position);
            listener.onItemSelected(item);
        }
    }
}
