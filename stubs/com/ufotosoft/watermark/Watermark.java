// Stand-in for the ufotosoft watermark library's Watermark: one watermark image (0 = none).
package com.ufotosoft.watermark;

public class Watermark {
    public int imageResId;

    public Watermark(int imageResId) {
        this.imageResId = imageResId;
    }
}
