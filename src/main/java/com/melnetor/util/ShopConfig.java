/*
 * Tracks the set of shop filter ids the user has already seen, in the "shop" preferences. Both
 * methods load the filter list first. One then looks for an id missing from the stored set; the
 * other replaces the set with the ids of all current shop filters.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;

import java.util.HashSet;
import java.util.Set;

/** Which of the shop's filters the user has already seen in the shop. */
public class ShopConfig {
    private final Context context;
    private final SharedPreferences prefs;

    private ShopConfig(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("shop", Context.MODE_PRIVATE);
    }

    public static ShopConfig getInstance(Context context) {
        return new ShopConfig(context);
    }

    /** True while the shop holds a filter the user has not seen there. */
    public boolean hasNewItems() {
        FilterManager.init(context);
        // Before anything has been stored, the empty set makes every shop filter count as new. An
        // empty shop gives false.
        Set<String> seen = prefs.getStringSet("seen", new HashSet<String>());
        for (Filter filter : FilterManager.getShopFilters()) {
            if (!seen.contains(filter.getId())) {
                return true;
            }
        }
        return false;
    }

    public void markAllSeen() {
        FilterManager.init(context);
        // A fresh set is written rather than the stored one edited. This drops ids of filters no
        // longer in the shop, and it avoids changing the set that getStringSet returned, which
        // must not be modified in place.
        Set<String> seen = new HashSet<String>();
        for (Filter filter : FilterManager.getShopFilters()) {
            seen.add(filter.getId());
        }
        prefs.edit().putStringSet("seen", seen).apply();
    }
}
