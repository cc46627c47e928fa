// Stand-in for the ufotosoft makeup engine's MakeUpEngine (native face detection and makeup): a plain Java face finder
// (the box of skin-coloured pixels, eyes and mouth placed in it) and colour-overlay makeup.
package com.ufotosoft.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.thundersoft.hz.selfportrait.detect.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;

public class MakeUpEngine {
    public byte[] fileData;
    public int originalWidth;
    public int originalHeight;

    private final Context context;
    private int width;
    private int height;
    private int[] original;
    private int[] madeUp;
    private FaceInfo face;

    public MakeUpEngine(Context context) {
        this.context = context;
    }

    /** Keeps a copy of the photo's pixels; makeup is always painted over this copy. */
    public void setBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        original = new int[width * height];
        bitmap.getPixels(original, 0, width, 0, 0, width, height);
        madeUp = null;
    }

    public boolean isReady() {
        return original != null;
    }

    public void release() {
        original = null;
        madeUp = null;
        face = null;
    }

    public void resetFace() {
        face = null;
    }

    public void setFaceInfo(FaceInfo info) {
        face = info;
    }

    public FaceInfo getFaceInfo() {
        return face;
    }

    /**
     * Finds at most one face (the mode makes no difference here): the skin-coloured pixels of a
     * sampling grid, their box cut to the 5th..95th percentiles, no taller than 1.35 times its width
     * (the neck is left out). Fewer than 3 % skin samples or a box under a tenth of the photo means
     * no face. Returns the number of faces.
     */
    public int detectFace(int mode) {
        face = null;
        int step = Math.max(1, Math.max(width, height) / 120);
        int[] xs = new int[original.length / step / step + width + height];
        int[] ys = new int[xs.length];
        int n = 0, samples = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step, samples++) {
                int c = original[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (r > 95 && g > 40 && b > 20 && r - Math.min(g, b) > 15 && r - g > 15 && r > b) {
                    xs[n] = x;
                    ys[n++] = y;
                }
            }
        }
        if (n < samples * 3 / 100) {
            return 0;
        }
        Arrays.sort(xs, 0, n);
        Arrays.sort(ys, 0, n);
        float left = xs[n / 20], right = xs[n * 19 / 20], top = ys[n / 20];
        float w = right - left, h = Math.min(ys[n * 19 / 20] - top, w * 1.35f);
        if (w < width / 10f || h < height / 10f) {
            return 0;
        }
        face = new FaceInfo(new float[] {left + w * 0.3f, top + h * 0.42f, left + w * 0.7f, top + h * 0.42f,
                left + w * 0.5f, top + h * 0.78f});
        return 1;
    }

    /** The largest 3:4 (width:height) area of the photo, centred on the face, or on the photo without one. */
    public RectF getFaceRect(boolean forEngineCrop) {
        float cx = width / 2f, cy = height / 2f;
        if (face != null) {
            float[] p = face.points;
            cx = (p[0] + p[2]) / 2;
            cy = ((p[1] + p[3]) / 2 + p[5]) / 2;
        }
        int w = (int) Math.min(width, height * 0.75f), h = (int) (w / 0.75f);
        int left = (int) Math.max(0, Math.min(width - w, cx - w / 2));
        int top = (int) Math.max(0, Math.min(height - h, cy - h / 2));
        return new RectF(left, top, left + w, top + h);
    }

    /** JPEG bytes of that area of the photo. */
    public byte[] cropFace(RectF rect) {
        Bitmap crop = Bitmap.createBitmap(original, (int) rect.top * width + (int) rect.left, width,
                (int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
        crop.recycle();
        return out.toByteArray();
    }

    /**
     * Paints the item's colours (its folder's makeup.txt: lips, cheeks, eyes) at the level (0..1)
     * over the photo's own pixels into bitmap: lips on the mouth, blush on the cheeks, shadow above
     * the eyes, all sized by the distance between the eyes. The width and height are the bitmap's.
     */
    public void applyMakeup(String itemPath, int w, int h, float level, Bitmap bitmap) {
        Properties colours = new Properties();
        try (InputStream in = itemPath.startsWith("/") ? new FileInputStream(new File(itemPath, "makeup.txt"))
                : context.getAssets().open(itemPath + "/makeup.txt")) {
            colours.load(in);
        } catch (IOException e) {
            return;
        }
        float[] p = face.points;
        float eyeDistance = (float) Math.hypot(p[2] - p[0], p[3] - p[1]), midX = (p[0] + p[2]) / 2;
        int[] px = original.clone();
        paint(px, p[4], p[5], eyeDistance * 0.42f, eyeDistance * 0.17f, colours.getProperty("lips"), 0.65f * level);
        for (int i = 0; i < 4; i += 2) {
            paint(px, p[i] + (p[i] - midX) * 0.2f, p[i + 1] + (p[5] - p[i + 1]) * 0.55f, eyeDistance * 0.28f,
                    eyeDistance * 0.28f, colours.getProperty("cheeks"), 0.4f * level);
            paint(px, p[i], p[i + 1] - eyeDistance * 0.12f, eyeDistance * 0.26f, eyeDistance * 0.12f,
                    colours.getProperty("eyes"), 0.45f * level);
        }
        madeUp = px;
        write(bitmap, px);
    }

    public void showOriginal(Bitmap bitmap) {
        write(bitmap, original);
    }

    public void showMakeup(Bitmap bitmap) {
        if (madeUp != null) {
            write(bitmap, madeUp);
        }
    }

    /** Mixes colour into the ellipse, strongest (alpha) at its centre, fading to nothing at its edge. */
    private void paint(int[] px, float cx, float cy, float rx, float ry, String colour, float alpha) {
        int c = Color.parseColor(colour.trim());
        for (int y = (int) Math.max(0, cy - ry); y < Math.min(height, cy + ry); y++) {
            for (int x = (int) Math.max(0, cx - rx); x < Math.min(width, cx + rx); x++) {
                float distance = ((x - cx) / rx) * ((x - cx) / rx) + ((y - cy) / ry) * ((y - cy) / ry);
                if (distance < 1) {
                    float amount = alpha * (1 - distance);
                    int pixel = px[y * width + x];
                    px[y * width + x] = Color.rgb(mix(Color.red(pixel), Color.red(c), amount),
                            mix(Color.green(pixel), Color.green(c), amount), mix(Color.blue(pixel), Color.blue(c), amount));
                }
            }
        }
    }

    private static int mix(int from, int to, float amount) {
        return (int) (from + (to - from) * amount);
    }

    /**
     * Like the native engine, writes into the bitmap's pixels even when the bitmap is immutable: through
     * a scratch bitmap's raw pixels, which have the same layout.
     */
    private void write(Bitmap bitmap, int[] px) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(px, 0, width, 0, 0, width, height);
            return;
        }
        Bitmap scratch = Bitmap.createBitmap(width, height, bitmap.getConfig());
        scratch.setPixels(px, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(scratch.getByteCount());
        scratch.copyPixelsToBuffer(buffer);
        scratch.recycle();
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
