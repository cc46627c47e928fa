/*
 * Binds one filter into a text cell: its name with a locked or new line under it, a text colour
 * for light or dark rows, and a translucent highlight when selected. Above the text sits a square
 * swatch whose colour is a fixed sample pixel run through the filter at full strength.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.solmevia.photo.R;

/** One filter in the list: a swatch of the filter's colour over its name. */
public class FilterListItemView extends TextView {
    private static final int SAMPLE = 0xffc8a078;

    public FilterListItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(11);
    }

    public void bind(Filter filter, boolean selected, boolean isNew, boolean whiteBackground) {
        String text = filter.getName();
        if (filter.getLockType() == 1) {
            // Locked wins over new, so a locked new filter shows only the lock line.
            text += "\n" + getResources().getString(R.string.filter_locked);
        } else if (isNew) {
            text += "\n" + getResources().getString(R.string.filter_new);
        }
        setText(text);
        setTextColor(whiteBackground ? Color.DKGRAY : Color.WHITE);
        setBackgroundColor(selected ? Color.parseColor("#80ff6699") : 0);
        Bitmap sample = Bitmap.createBitmap(new int[]{SAMPLE}, 1, 1, Bitmap.Config.ARGB_8888);
        // apply at strength 1 recolours the one-pixel bitmap, and its single pixel becomes the
        // swatch colour.
        ColorDrawable swatch = new ColorDrawable(filter.apply(sample, 1f).getPixel(0, 0));
        int size = getResources().getDimensionPixelSize(R.dimen.filter_swatch_size);
        swatch.setBounds(0, 0, size, size);
        setCompoundDrawables(null, swatch, null, null);
    }
}
