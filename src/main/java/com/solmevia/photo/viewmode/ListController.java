/*
 * A common base for the panel's list adapters. It adds selection by name and by index to a
 * RecyclerView adapter, so the panel can drive either list the same way.
 */
package com.solmevia.photo.viewmode;

import android.support.v7.widget.RecyclerView;

/** A list of the panel that can be told which item is selected. */
public abstract class ListController extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract void selectByName(String name);

    public abstract void setSelectedPosition(int position);
}
