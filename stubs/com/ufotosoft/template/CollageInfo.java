// Stand-in for the collage template library's CollageInfo: one template, its cells as rects in a unit square.
package com.ufotosoft.template;

import android.graphics.Color;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CollageInfo {
    private final String key;
    private final String name;
    private boolean hidden;
    private int background = Color.WHITE;
    private final List<RectF> cells = new ArrayList<>();

    /** name is the folder name, c_<cells>_<variant>; a variant starting with 'f' marks a funny template. */
    public CollageInfo(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /** Reads template.txt: lines "cell left top right bottom" (0..1), "background #RRGGBB", "hidden". */
    static CollageInfo read(String key, String name, InputStream in) throws IOException {
        CollageInfo info = new CollageInfo(key, name);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("cell")) {
                info.cells.add(new RectF(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                        Float.parseFloat(words[3]), Float.parseFloat(words[4])));
            } else if (words[0].equals("background")) {
                info.background = Color.parseColor(words[1]);
            } else if (words[0].equals("hidden")) {
                info.hidden = true;
            }
        }
        in.close();
        return info;
    }

    public int getCellCount() {
        return cells.size();
    }

    public String getKey() {
        return key;
    }

    public String getTemplateName() {
        return name;
    }

    public boolean isFunny() {
        String[] parts = name.split("_");
        return parts.length > 2 && parts[2].startsWith("f");
    }

    public boolean isHidden() {
        return hidden;
    }

    public List<RectF> getCells() {
        return cells;
    }

    public int getBackground() {
        return background;
    }
}
