package com.melnetor.filter;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
            try {
                // Robolectric lists a folder's files at every depth: keep the first part of each.
                Set<String> names = new TreeSet<String>();
                for (String name : context.getAssets().list(path)) {
                    names.add(name.split("/")[0]);
                }
                for (String name : names) {
                    filters.add(new Filter(context, path + "/" + name));
                }
            } catch (IOException e) {
                // no such folder: no filters
            }
        }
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
