// Stand-in for the ufotosoft watermark library's WatermarkFactory: the app's watermarks, index 0 = none.
package com.ufotosoft.watermark;

import com.solmevia.photo.R;

import java.util.Arrays;
import java.util.List;

public class WatermarkFactory {
    private static final List<Watermark> WATERMARKS = Arrays.asList(new Watermark(0),
            new Watermark(R.drawable.watermark_1), new Watermark(R.drawable.watermark_2),
            new Watermark(R.drawable.watermark_3));

    public static List<Watermark> getWatermarks() {
        return WATERMARKS;
    }
}
