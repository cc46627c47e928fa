/*
 * Lazily parses a filter's text file from assets into a 20-value colour matrix, an optional lock
 * flag and optional particle triples, and applies the matrix to pixels. load runs on the first use
 * of any getter and fills all three values in one pass; release clears the matrix so the next
 * getter reads the file again. mix blends a matrix toward identity by strength and adds a
 * brightness offset. transform runs the matrix over packed ARGB ints, and clamp keeps each channel
 * in 0..255. FilterView uses these same static helpers for its own pipeline.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.solmevia.photo.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One filter, read from its asset folder (the id, e.g. "filters/art/Smoke"). The folder's
 * filter.txt holds lines "matrix" + 20 numbers (an android ColorMatrix), optionally "lock 1"
 * (share to unlock) and "particles" + x y radius triples (fractions of the picture).
 */
public class Filter {
    /**
     * Row-major 4x5 colour matrix that leaves every pixel as it is; also the result when no matrix
     * line is read.
     */
    static final float[] IDENTITY = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    private final Context context;
    private final String id;
    private float[] matrix;
    private float[] particles;
    private boolean shareLocked;

    public Filter(Context context, String id) {
        this.context = context.getApplicationContext();
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Text after the last slash; an id without a slash is returned whole, since lastIndexOf
        // gives -1.
        return id.substring(id.lastIndexOf('/') + 1);
    }

    public String getDisplayName() {
        return getName();
    }

    /** 1 = share to unlock, until a share stored the "filterShareToUnlock" flag; else 0. */
    public int getLockType() {
        load();
        // The unlock flag has one fixed key for every filter, so one stored share unlocks every
        // share-locked filter.
        boolean unlocked = AppConfig.getInstance().appContext.getSharedPreferences("isCollageUnlocked", 0)
                .getBoolean("filterShareToUnlock", false);
        return shareLocked && !unlocked ? 1 : 0;
    }

    public int getStatus() {
        return getLockType();
    }

    public float[] getMatrix() {
        load();
        return matrix;
    }

    /** The particle triples of a particle filter, or null. */
    public float[] getParticles() {
        load();
        return particles;
    }

    /** Drops the loaded values; they are read again when next needed. */
    void release() {
        matrix = null;
    }

    /** A new bitmap: src with this filter's matrix mixed in by strength (0 = none, 1 = full). */
    public Bitmap apply(Bitmap src, float strength) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        // Offset 0: only the filter's own matrix, weighted by strength, changes the colours.
        transform(px, mix(getMatrix(), strength, 0));
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** identity + (m - identity) * strength, with offset added to the colour offsets. */
    static float[] mix(float[] m, float strength, float offset) {
        float[] out = new float[20];
        for (int i = 0; i < 20; i++) {
            // Example: strength 0.5 and m[0] = 1.2 give 1 + 0.2 * 0.5 = 1.1; strength 0 yields the
            // identity and strength 1 the matrix itself.
            out[i] = IDENTITY[i] + (m[i] - IDENTITY[i]) * strength;
        }
        // Indices 4, 9 and 14 are the constant terms of the red, green and blue rows; the alpha
        // row gets no offset.
        out[4] += offset;
        out[9] += offset;
        out[14] += offset;
        return out;
    }

    static void transform(int[] px, float[] m) {
        for (int i = 0; i < px.length; i++) {
            // Unpacks the channels of a packed ARGB int; the matrix's alpha row (indices 15 to 19)
            // is never used, and alpha is written back unchanged.
            int c = px[i], a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            px[i] = a << 24 | clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        }
    }

    static int clamp(float v) {
        // Truncates toward zero after clamping: 300 becomes 255, -5 becomes 0 and 12.7 becomes 12.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private synchronized void load() {
        // A non-null matrix marks a finished load; synchronized so two threads never parse the
        // file at the same time.
        if (matrix != null) {
            return;
        }
        float[] values = IDENTITY.clone();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(id + "/filter.txt")))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The first word is the keyword and the rest are parsed as floats; "lock 1" gives
                // parts ["lock", "1"] and numbers [1].
                String[] parts = line.trim().split("\\s+");
                float[] numbers = new float[parts.length - 1];
                for (int i = 1; i < parts.length; i++) {
                    numbers[i - 1] = Float.parseFloat(parts[i]);
                }
                if (parts[0].equals("matrix")) {
                    // A later matrix line replaces an earlier one; a file without one keeps the
                    // identity.
                    values = numbers;
                } else if (parts[0].equals("lock")) {
                    shareLocked = numbers[0] == 1;
                } else if (parts[0].equals("particles")) {
                    particles = numbers;
                }
            }
        } catch (IOException e) {
            // A folder without filter.txt is the plain picture.
        }
        // Assigned last, so a non-null matrix means the file was fully read or was missing.
        matrix = values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && ((Filter) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
