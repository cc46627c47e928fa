/*
 * Parses the grid and the ratio from the folder name at construction and lists the folder once, so
 * later asset lookups only check that list. The lock state is read from shared preferences on
 * every call, so it changes as soon as the share flag is stored. The indicator bitmaps, one per
 * cell, are drawn by prepare on the first getIndicator call and dropped by reset. getItem returns
 * the session itself, so every per-cell call goes to the same object.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A camera collage from assets/collage/&lt;name&gt;: the name "h_w_columns_rows[ _emoji]" gives the
 * collage's height:width ratio and its grid (all cells equal). An emoji collage holds emoji_&lt;cell&gt;.png
 * and cover_&lt;cell&gt;.png and is locked (lock type 1) until it was shared.
 */
public class CollageSession {
    private final Context context;
    private final String path;
    private final double ratio;
    private final int columns;
    private final int rows;
    private final List<String> files;
    private Bitmap[] indicators;

    public CollageSession(Context context, String name) {
        // The application context is kept so that a session does not hold the Activity it was made
        // with.
        this.context = context.getApplicationContext();
        path = "collage/" + name;
        String[] p = name.split("_");
        // Example: the name 4_3_2_2 gives ratio 3 / 4 = 0.75 (width over height), 2 columns and 2
        // rows. A name with fewer than four parts throws ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException.
        ratio = Double.parseDouble(p[1].trim()) / Double.parseDouble(p[0].trim());
        columns = Integer.parseInt(p[2].trim());
        rows = Integer.parseInt(p[3].trim());
        String[] list = new String[0];
        // A folder that cannot be listed leaves an empty list, so every emoji and cover lookup
        // returns null.
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
        }
        files = Arrays.asList(list);
    }

    public String getPath() {
        return path;
    }

    public int getCellCount() {
        return columns * rows;
    }

    /** The collage's width / height. */
    public double getRatio() {
        return ratio;
    }

    public float getAspectRatio() {
        return (float) ratio;
    }

    /** One cell's width / height. */
    public double getAspectRatio(int cell) {
        // Example: ratio 0.75 with 2 rows and 3 columns gives 0.75 × 2 / 3 = 0.5; the cell
        // argument goes unused, since all cells are equal.
        return ratio * rows / columns;
    }

    /** The session shooting cell {@code cell}: the cells are counted by the camera, so this one. */
    public CollageSession getItem(int cell) {
        return this;
    }

    public int getLockType() {
        boolean shared = context.getSharedPreferences("isCollageUnlocked", 0).getBoolean("isCollageFaceBookUnlocked", false);
        // Only a path ending in emoji can be locked, and one stored true flag unlocks every such
        // collage.
        return path.endsWith("emoji") && !shared ? 1 : 0;
    }

    /** The asset path of the cell's emoji, or null. */
    public String getEmoji(int cell) {
        return asset("emoji_" + cell + ".png");
    }

    public String getCover(int cell) {
        return asset("cover_" + cell + ".png");
    }

    public String[] getEmojiList() {
        String[] list = new String[getCellCount()];
        for (int i = 0; i < list.length; i++) {
            list[i] = getEmoji(i);
        }
        return list;
    }

    /** "2/4" while shooting the second of four cells; empty for a single shot. */
    public String getLabel(int cell) {
        // Example: cell 1 of a 2×2 collage gives 2/4.
        return getCellCount() > 1 ? (cell + 1) + "/" + getCellCount() : "";
    }

    /** The collage's grid with the cell being shot filled. */
    public Bitmap getIndicator(int cell) {
        if (indicators == null) {
            prepare();
        }
        return indicators[cell];
    }

    /** Draws the indicators. */
    public void prepare() {
        float d = context.getResources().getDisplayMetrics().density;
        // 32 dp wide, with the height taken from the ratio. At density 2 and ratio 0.75 that is 64
        // by 85 px, since 64 / 0.75 = 85.33 is truncated.
        int w = (int) (32 * d), h = (int) (w / ratio);
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * d);
        line.setColor(Color.WHITE);
        Paint fill = new Paint();
        fill.setColor(0xffe91e63);
        indicators = new Bitmap[getCellCount()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(indicators[i]);
            // Each bitmap redraws the whole grid, filling only cell i and outlining every cell.
            float cw = (float) w / columns, ch = (float) h / rows;
            for (int k = 0; k < indicators.length; k++) {
                // Cells are counted row by row: with 2 columns, k = 3 is column 1, row 1.
                float x = k % columns * cw, y = k / columns * ch;
                if (k == i) {
                    // The fill is drawn before the outline, so the white border stays visible over
                    // the filled cell.
                    c.drawRect(x, y, x + cw, y + ch, fill);
                }
                c.drawRect(x, y, x + cw, y + ch, line);
            }
        }
    }

    /** Drops the drawn indicators; they are drawn again when needed. */
    public void reset() {
        indicators = null;
    }

    private String asset(String file) {
        // Paths are relative to the assets root, the same form CollageListItemView passes to the
        // AssetManager.
        return files.contains(file) ? path + "/" + file : null;
    }
}
