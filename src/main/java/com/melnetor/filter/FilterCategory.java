/*
 * Lists one asset folder lazily. The first getFilters call makes one Filter per entry, with the id
 * folder/entry, in the order listAssets returns. Later calls return that same cached list.
 * Categories compare equal by folder path.
 */
package com.melnetor.filter;

import android.content.Context;

import com.melnetor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/** The filters of one asset folder (e.g. "filters/art"), sorted by name; equal by path. */
public class FilterCategory {
    private final Context context;
    private final String path;
    private List<Filter> filters;

    public FilterCategory(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
    }

    public synchronized List<Filter> getFilters() {
        if (filters == null) {
            filters = new ArrayList<Filter>();
            for (String name : CommonUtil.listAssets(context, path)) {
                filters.add(new Filter(context, path + "/" + name));
            }
        }
        // The cached list itself, so removals made by a caller persist for every later caller.
        return filters;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterCategory && ((FilterCategory) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
