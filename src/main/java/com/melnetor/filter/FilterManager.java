/*
 * Holds static, process-wide filter categories. Normal, particle and art filters feed one shared
 * list, while shop filters are kept apart and are only appended in getDisplayFilterList. init
 * builds the categories once and fills the list through refresh. Later init calls do nothing, and
 * every other method needs init first, because the fields start null.
 */
package com.melnetor.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of assets/filters. The list shown is normal, particle and art filters (in that
 * order, see getFilterList) followed by the shop filters. init must run before any list is read.
 */
public class FilterManager {
    private static FilterCategory normal;
    private static FilterCategory particle;
    private static FilterCategory shop;
    private static List<FilterCategory> categories;
    /**
     * The one list returned by both getFilterList and getFilters; refresh empties and refills it
     * in place, so callers holding it see the change.
     */
    private static final List<Filter> filters = new ArrayList<Filter>();

    public static synchronized void init(Context context) {
        if (categories != null) {
            return;
        }
        normal = new FilterCategory(context, "filters/normal");
        particle = new FilterCategory(context, "filters/particle");
        shop = new FilterCategory(context, "filters/shop");
        categories = new ArrayList<FilterCategory>();
        categories.add(normal);
        categories.add(particle);
        categories.add(new FilterCategory(context, "filters/art"));
        // The order of adding sets the display order: normal, then particle, then art.
        refresh();
    }

    /** Rebuilds the filter list from the categories still in getCategoryList. */
    public static void refresh() {
        filters.clear();
        for (FilterCategory category : categories) {
            filters.addAll(category.getFilters());
        }
    }

    public static List<FilterCategory> getCategoryList() {
        return categories;
    }

    /** The filters of the categories (no shop filters); callers may remove from it. */
    public static List<Filter> getFilterList() {
        return filters;
    }

    public static List<Filter> getFilters() {
        return filters;
    }

    /** What the filter lists show: getFilterList, then the shop filters. */
    public static List<Filter> getDisplayFilterList() {
        // A fresh copy on each call, so appending the shop filters never changes the shared list.
        List<Filter> list = new ArrayList<Filter>(filters);
        list.addAll(shop.getFilters());
        return list;
    }

    public static List<Filter> getNormalFilters() {
        return normal.getFilters();
    }

    public static List<Filter> getParticleFilters() {
        return particle.getFilters();
    }

    public static List<Filter> getShopFilters() {
        return shop.getFilters();
    }

    /** Frees the loaded matrices; each filter reads its file again when next used. */
    public static void release() {
        // Goes through the display list so shop filters are released too.
        for (Filter filter : getDisplayFilterList()) {
            filter.release();
        }
    }
}
