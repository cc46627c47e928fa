// Stand-in for the collage template library's CollageLoader: the local templates in assets/collage/c_*.
package com.ufotosoft.template;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CollageLoader {

    /** The templates for photoCount photos: with one photo all of them, else those with that many cells. */
    public static List<CollageInfo> loadCollages(Context context, int photoCount) {
        List<CollageInfo> list = new ArrayList<>();
        try {
            // A folder's name is the first part of each entry (some asset managers list the files inside).
            Set<String> names = new TreeSet<>();
            for (String entry : context.getAssets().list("collage")) {
                names.add(entry.split("/")[0]);
            }
            for (String name : names) {
                if (name.startsWith("c_")) {
                    String key = "collage/" + name;
                    CollageInfo info = CollageInfo.read(key, key, context.getAssets().open(key + "/template.txt"));
                    if (photoCount == 1 || info.getCellCount() == photoCount) {
                        list.add(info);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("CollageLoader", "assets", e);
        }
        return list;
    }
}
