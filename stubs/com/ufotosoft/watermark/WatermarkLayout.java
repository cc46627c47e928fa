// Stand-in for the ufotosoft watermark library's WatermarkLayout: where a watermark sits on a picture.
package com.ufotosoft.watermark;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WatermarkLayout {
    /**
     * The watermark in the bottom right corner of imageRect, a quarter of the image wide, as a
     * rect whose top is counted from layoutRect's top (the view the image lies in).
     */
    public static Rect computeRect(Resources res, Watermark watermark, Rect imageRect, Rect layoutRect) {
        int width = imageRect.width() / 4, margin = imageRect.width() / 40, height = width / 3;
        if (watermark.imageResId != 0) {
            Drawable drawable = res.getDrawable(watermark.imageResId);
            height = width * drawable.getIntrinsicHeight() / Math.max(1, drawable.getIntrinsicWidth());
        }
        int right = imageRect.right - margin, bottom = layoutRect.top + imageRect.bottom - margin;
        return new Rect(right - width, bottom - height, right, bottom);
    }
}
