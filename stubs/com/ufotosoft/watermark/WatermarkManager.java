// Stand-in for the ufotosoft watermark library's WatermarkManager: the same list as WatermarkFactory.
package com.ufotosoft.watermark;

import java.util.List;

public class WatermarkManager {
    public static List<Watermark> getWatermarks() {
        return WatermarkFactory.getWatermarks();
    }
}
