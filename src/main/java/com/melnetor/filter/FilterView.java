/*
 * Holds the current picture as packed ARGB ints and redraws it through one pipeline: beauty
 * smoothing, the colour matrix with brightness, face-centred blur and vignette, then particle
 * glows. Setters store a value and call changed, which marks the cached bitmap dirty and queues a
 * relayout and a redraw. onDraw reruns the pipeline only when dirty, then places the bitmap with
 * the matrix that layoutImage builds. render runs the same pipeline on a full-size bitmap. Layout
 * listeners hear the on-screen picture rect each time it changes, and once when they are
 * registered.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ufotosoft.watermark.Watermark;
import com.ufotosoft.watermark.WatermarkFactory;
import com.ufotosoft.watermark.WatermarkLayout;

/**
 * Shows a still picture or camera frames (NV21) with a filter's colour matrix mixed in by
 * strength, plus brightness, beauty smoothing, blur (kept sharp around the face), vignette and
 * the particles of a particle filter; drawn rotated and flipped as the camera needs. The
 * picture work is plain Java on the pixels, done when the view draws.
 */
public class FilterView extends View {
    public interface OnImageLayoutDoneListener {
        void onImageLayoutDone(RectF rect);
    }

    public interface PreviewRectListener {
        void onPreviewRectDone(RectF rect);
    }

    /**
     * Pixels of the current picture, row by row; written under the view's lock and read under it
     * in onDraw.
     */
    private int[] frame;
    private int frameWidth;
    private int frameHeight;
    /**
     * Last processed bitmap; onDraw reuses it until a setter or a new frame marks the view dirty.
     */
    private Bitmap shown;
    private boolean dirty;
    private boolean paused;
    /**
     * Set by prepareCapture; camera frames are dropped until clearImage or resume clears it, while
     * pause leaves it as it is.
     */
    private boolean frozen;

    private Filter filter;
    /**
     * Defaults: the matrix at 70% and brightness at its neutral middle, so no offset is added.
     */
    private float strength = 0.7f;
    private float brightness = 0.5f;
    private float beauty;
    private float blur;
    private float vignette;
    private RectF faceRect;
    private int previewRotation;
    private int watermarkIndex;

    /**
     * Degrees the frame is turned on screen; at 90 or 270, layoutImage swaps the frame's width and
     * height.
     */
    private int rotation;
    private boolean flipped;
    private boolean mirrored;
    /**
     * True fits the whole picture into the frame area; false fills the area and may crop.
     */
    private boolean scaleToFit = true;
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnImageLayoutDoneListener imageLayoutListener;
    private PreviewRectListener previewRectListener;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a still photo (scaled down to at most 1280 px for the screen). */
    public void setImage(Bitmap bitmap) {
        // Example: a 4000x3000 photo gets scale 0.32 and becomes 1280x960; an 800x600 one keeps
        // scale 1 and is used as is.
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = scale < 1 ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        int w = small.getWidth(), h = small.getHeight();
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        setFrame(px, w, h);
    }

    /** Shows one camera frame in NV21; ignored while paused or holding a frame for capture. */
    public void setImage(byte[] nv21, int width, int height) {
        if (paused || frozen) {
            return;
        }
        int[] px = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 stores a full-size luma plane, then one interleaved V,U pair for each 2x2
                // block; (y >> 1) picks the chroma row and (x & ~1) the pair's first byte.
                // Example: pixel (3, 5) reads V at width*height + 2*width + 2, and U one byte
                // later.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                // Luma is video range: 16 is black, and the scale maps 235 to about 255.
                float l = 1.164f * Math.max(0, (nv21[y * width + x] & 255) - 16);
                int v = (nv21[uv] & 255) - 128, u = (nv21[uv + 1] & 255) - 128;
                // Limited-range YUV to RGB weights; each channel is clamped to 0..255 and alpha is
                // set opaque.
                px[y * width + x] = 0xff000000 | Filter.clamp(l + 1.596f * v) << 16
                        | Filter.clamp(l - 0.813f * v - 0.391f * u) << 8 | Filter.clamp(l + 2.018f * u);
            }
        }
        setFrame(px, width, height);
    }

    /**
     * Synchronized with onDraw's read, so the frame and its size always change together.
     */
    private synchronized void setFrame(int[] px, int width, int height) {
        frame = px;
        frameWidth = width;
        frameHeight = height;
        changed();
    }

    public synchronized void clearImage() {
        frame = null;
        shown = null;
        // Also lifts a capture freeze, so camera frames are accepted again.
        frozen = false;
        imageRect.setEmpty();
        postInvalidate();
    }

    /** Keeps the frame on screen while a picture is taken; clearImage or resume lets frames in. */
    public void prepareCapture() {
        frozen = true;
    }

    public void pause() {
        // Only camera frames are stopped; a still image passed to setImage(Bitmap) is still shown.
        paused = true;
    }

    public void resume() {
        paused = false;
        frozen = false;
        postInvalidate();
    }

    /** True once a picture is laid out in the view, ready to draw. */
    public boolean isReady() {
        // imageRect stays empty until layoutImage has run with a nonzero view width.
        return frame != null && !imageRect.isEmpty();
    }

    /** The picture at its full size with this view's filter and effects (and watermark). */
    public Bitmap render(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Same pipeline as on screen, run on every pixel of the full-size source.
        out.setPixels(process(px, w, h), 0, w, 0, 0, w, h);
        if (watermarkIndex > 0) {
            // Index 0 means none, so the list's first entry is never drawn.
            Watermark watermark = WatermarkFactory.getWatermarks().get(watermarkIndex);
            Rect all = new Rect(0, 0, w, h);
            Drawable drawable = getResources().getDrawable(watermark.imageResId);
            drawable.setBounds(WatermarkLayout.computeRect(getResources(), watermark, all, all));
            drawable.draw(new Canvas(out));
        }
        return out;
    }

    private int[] process(int[] source, int w, int h) {
        // Works on a copy, so the caller's array, such as the view's frame, is never changed.
        int[] px = source.clone();
        int size = Math.max(w, h);
        if (beauty > 0) {
            // The radius scales with the picture: a 1280-pixel side gives 8, and any side under
            // 300 gives 1.
            int[] smooth = boxBlur(px, w, h, Math.max(1, size / 150));
            for (int i = 0; i < px.length; i++) {
                // At full beauty the pixel takes 80% of the smoothed colour.
                px[i] = lerp(px[i], smooth[i], beauty * 0.8f);
            }
        }
        // Without a filter the identity is used, so only the brightness offset applies; brightness
        // 0.7 adds 40 to each colour channel, and 0.5 adds nothing.
        Filter.transform(px, Filter.mix(filter == null ? Filter.IDENTITY : filter.getMatrix(), strength,
                (brightness - 0.5f) * 200));
        // Without a face the effects centre on the picture's middle; distances are fractions of
        // the width and height, so the falloff is elliptical on a non-square picture.
        float cx = faceRect == null ? 0.5f : faceRect.centerX(), cy = faceRect == null ? 0.5f : faceRect.centerY();
        // Blurs the already filtered pixels; a 1280-pixel side gives radius 32.
        int[] blurred = blur > 0 ? boxBlur(px, w, h, Math.max(2, size / 40)) : null;
        if (blurred != null || vignette > 0) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float dx = (float) x / w - cx, dy = (float) y / h - cy;
                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    int i = y * w + x;
                    if (blurred != null) {
                        // The blur weight is 0 within 0.2 of the centre and reaches the full blur
                        // value at about 0.53, so the face stays sharp.
                        px[i] = lerp(px[i], blurred[i], Math.min(1, Math.max(0, (d - 0.2f) * 3)) * blur);
                    }
                    // Darkens toward black with the same alpha: no change within 0.3 of the
                    // centre, full weight from 0.7, at most 70% darker at vignette 1.
                    px[i] = lerp(px[i], px[i] & 0xff000000, Math.min(1, Math.max(0, (d - 0.3f) * 2.5f)) * vignette * 0.7f);
                }
            }
        }
        float[] particles = getParticles();
        // Reads whole x, y, radius triples only; the test p + 2 < length stops before an
        // incomplete trailing one.
        for (int p = 0; particles != null && p + 2 < particles.length; p += 3) {
            float px0 = particles[p], py0 = particles[p + 1];
            // Each 90-degree turn maps (x, y) to (1 - y, x): (0.2, 0.1) becomes (0.9, 0.2) at 90
            // degrees, and 270 applies the step three times.
            for (int turn = previewRotation / 90 % 4; turn > 0; turn--) {
                float t = px0;
                px0 = 1 - py0;
                py0 = t;
            }
            // The radius is a fraction of the longer side and at least 1 pixel; the centre is a
            // fraction of the width and height.
            int r = Math.max(1, (int) (particles[p + 2] * size)), x0 = (int) (px0 * w), y0 = (int) (py0 * h);
            // The loop bounds clip the square around the particle to the picture.
            for (int y = Math.max(0, y0 - r); y < Math.min(h, y0 + r); y++) {
                for (int x = Math.max(0, x0 - r); x < Math.min(w, x0 + r); x++) {
                    double d = Math.hypot(x - x0, y - y0) / r;
                    if (d < 1) {
                        // White glow fading linearly from 80% at the centre to nothing at the
                        // radius.
                        px[y * w + x] = lerp(px[y * w + x], Color.WHITE, (float) (1 - d) * 0.8f);
                    }
                }
            }
        }
        return px;
    }

    private static int lerp(int a, int b, float t) {
        // Alpha is always taken from a; only red, green and blue are mixed, then truncated.
        // Example: channels 100 and 200 at t = 0.25 give 125.
        int out = a & 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int ca = (a >> shift) & 255, cb = (b >> shift) & 255;
            out |= (int) (ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    private static int[] boxBlur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length], out = new int[px.length];
        // Separable blur: a horizontal pass into tmp, then a vertical pass from tmp into out. In
        // the vertical pass, len is the height, step is one row and stride is one column.
        blurLines(px, tmp, w, h, r, 1, w);
        blurLines(tmp, out, h, w, r, w, 1);
        return out;
    }

    /** Averages each pixel over 2r+1 neighbours along lines of len pixels, step apart. */
    private static void blurLines(int[] in, int[] out, int len, int lines, int r, int step, int stride) {
        for (int l = 0; l < lines; l++) {
            int base = l * stride, n = 0;
            int[] sum = new int[3];
            // Sliding window: the loop starts at -r to fill the window before the first output,
            // adds the pixel entering at i + r and drops the one leaving at i - r - 1.
            for (int i = -r; i < len; i++) {
                if (i + r < len) {
                    add(sum, in[base + (i + r) * step], 1);
                    n++;
                }
                if (i - r - 1 >= 0) {
                    add(sum, in[base + (i - r - 1) * step], -1);
                    n--;
                }
                if (i >= 0) {
                    // n counts only in-range pixels, so edges average fewer neighbours; with r =
                    // 1, out[0] averages in[0] and in[1]. Alpha comes from the centre pixel.
                    out[base + i * step] = (in[base + i * step] & 0xff000000) | sum[0] / n << 16 | sum[1] / n << 8 | sum[2] / n;
                }
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * ((c >> 16) & 255);
        sum[1] += sign * ((c >> 8) & 255);
        sum[2] += sign * (c & 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] px;
        int w, h;
        synchronized (this) {
            // Copies the frame reference under the lock and processes outside it, so a new frame
            // can be stored meanwhile.
            px = frame;
            w = frameWidth;
            h = frameHeight;
        }
        if (px == null) {
            return;
        }
        // The full pipeline runs here, on the drawing thread, only when a setter or a new frame
        // has marked the view dirty.
        if (dirty || shown == null) {
            dirty = false;
            shown = Bitmap.createBitmap(process(px, w, h), w, h, Bitmap.Config.ARGB_8888);
        }
        // Relaying out on every draw picks up a changed frame size or frame area before drawing.
        layoutImage();
        canvas.drawBitmap(shown, drawMatrix, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutImage();
    }

    /** The part of the view the picture is laid into. */
    protected RectF getFrameArea() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    protected void relayout() {
        layoutImage();
        postInvalidate();
    }

    /** Places the picture (fit or fill) in the frame area and tells the listeners its rect. */
    private void layoutImage() {
        // Nothing to place before a frame arrives or before the view has been measured.
        if (frame == null || getWidth() == 0) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        // Frame size after rotation; a 640x480 frame at 90 degrees counts as 480x640.
        float iw = turned ? frameHeight : frameWidth, ih = turned ? frameWidth : frameHeight;
        RectF area = getFrameArea();
        // Example: 480x640 into a 1080x1440 area gives 2.25 both ways. Fit takes the smaller
        // ratio; fill takes the larger, so the area is covered.
        float scale = scaleToFit ? Math.min(area.width() / iw, area.height() / ih)
                : Math.max(area.width() / iw, area.height() / ih);
        drawMatrix.reset();
        // Centres the frame on the origin so that scale, flip and rotation all happen about its
        // middle, then moves it to the area's centre.
        drawMatrix.postTranslate(-frameWidth / 2f, -frameHeight / 2f);
        drawMatrix.postScale(flipped ? -scale : scale, scale);
        drawMatrix.postRotate(rotation);
        drawMatrix.postTranslate(area.centerX(), area.centerY());
        // On-screen bounds of the picture, clipped to the frame area; in fill mode this is the
        // visible part.
        RectF rect = new RectF(area.centerX() - iw * scale / 2, area.centerY() - ih * scale / 2,
                area.centerX() + iw * scale / 2, area.centerY() + ih * scale / 2);
        rect.intersect(area);
        // Listeners hear only real changes, so redraws with the same layout send nothing.
        if (!rect.equals(imageRect)) {
            imageRect.set(rect);
            notifyLayout();
        }
    }

    private void notifyLayout() {
        if (imageRect.isEmpty()) {
            return;
        }
        if (imageLayoutListener != null) {
            // Each listener gets its own copy, so changing it does not move imageRect.
            imageLayoutListener.onImageLayoutDone(new RectF(imageRect));
        }
        if (previewRectListener != null) {
            previewRectListener.onPreviewRectDone(new RectF(imageRect));
        }
    }

    private void changed() {
        dirty = true;
        // Posted, so layoutImage always runs on the UI thread, whichever thread called the setter.
        post(new Runnable() {
            @Override
            public void run() {
                layoutImage();
            }
        });
        postInvalidate();
    }

    public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener listener) {
        imageLayoutListener = listener;
        // Called at once, so a listener added after layout still gets the current rect.
        notifyLayout();
    }

    public void setPreviewDisplayRectDoneListener(PreviewRectListener listener) {
        previewRectListener = listener;
        notifyLayout();
    }

    /** degrees the frame is turned on screen; flipped = shown as in a mirror; mirrored = saved so. */
    public void setRotation(int degrees, boolean flipped, boolean mirrored) {
        rotation = degrees % 360;
        this.flipped = flipped;
        // mirrored only changes what isMirrored returns; drawing uses flipped.
        this.mirrored = mirrored;
        relayout();
    }

    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
        relayout();
    }

    /** mode 0: the filter shows at once. */
    public void setFilter(Filter filter, int mode) {
        // If the new filter's file is not loaded yet, it is read during the next draw.
        this.filter = filter;
        changed();
    }

    public Filter getFilter() {
        return filter;
    }

    public void setStrength(float strength) {
        this.strength = strength;
        changed();
    }

    public float getStrength() {
        return strength;
    }

    /** 0..1, 0.5 leaves the picture as it is. */
    public void setBrightness(float brightness) {
        // The range 0..1 maps to a colour offset of -100..+100 in process.
        this.brightness = brightness;
        changed();
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBeauty(float beauty) {
        this.beauty = beauty;
        changed();
    }

    public float getBeauty() {
        return beauty;
    }

    public void setBlur(int blur) {
        // Stored as a float and used as the blur weight at full distance; 0 skips blurring
        // entirely.
        this.blur = blur;
        changed();
    }

    public float getBlur() {
        return blur;
    }

    public void setVignette(int vignette) {
        // 0 skips vignetting; 1 darkens the edges by up to 70%.
        this.vignette = vignette;
        changed();
    }

    public float getVignette() {
        return vignette;
    }

    /** The face as fractions of the frame; blur keeps it sharp. */
    public void setFaceRect(RectF rect) {
        // Only the centre is used, as the middle of the blur and vignette falloff; null centres
        // them on the picture.
        faceRect = rect;
        changed();
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public float[] getParticles() {
        return filter == null ? null : filter.getParticles();
    }

    /** The device's rotation; the particles turn with it. */
    public void setPreviewRotation(int degrees) {
        // Only whole multiples of 90 count: 45 gives no turn, and 450 gives one.
        previewRotation = degrees;
        changed();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** The watermark (index in WatermarkFactory's list, 0 = none) render draws in. */
    public void setWatermarkIndex(int index) {
        // No changed call: the watermark appears only in render's output, never on screen.
        watermarkIndex = index;
    }
}
