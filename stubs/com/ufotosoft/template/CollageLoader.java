// Stand-in for the collage template library's CollageLoader: the local templates in assets/collage/c_*.
package com.ufotosoft.template;

import android.content.Context;
import android.util.Log;

import com.melnetor.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollageLoader {

    /** The templates for photoCount photos: with one photo all of them, else those with that many cells. */
    public static List<CollageInfo> loadCollages(Context context, int photoCount) {
        List<CollageInfo> list = new ArrayList<>();
        try {
            for (String name : CommonUtil.listAssets(context, "collage")) {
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
