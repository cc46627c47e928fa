/*
 * Decodes a captured JPEG on a new thread, turns it upright by its EXIF rotation, mirrors it when
 * the filter view is mirrored, crops it centred to the given aspect, renders it through the filter
 * view and stores it with MediaStoreSaver. The outcome is posted to the handler. Each save call
 * therefore ends in exactly one call to onSaveSucceed or onSaveFailed, on the handler's thread.
 * The filter view is read and used from the worker thread, and the activity only lends its content
 * resolver.
 */
package com.solmevia.photo.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;

import com.melnetor.filter.FilterView;
import com.melnetor.util.CameraUtils;
import com.melnetor.util.ExifHelper;
import com.melnetor.util.MediaStoreSaver;

import java.io.ByteArrayInputStream;
import java.util.HashSet;

/**
 * Fast selfie: saves a shot straight to the gallery, upright, mirrored like the preview, cut to
 * the collage cell's aspect and rendered with the filter view's settings. Works on its own thread
 * and reports on the handler's.
 */
public abstract class FastSelfieSaver {
    private final Activity activity;
    private final Handler handler;
    private final FilterView filterView;

    public FastSelfieSaver(Activity activity, Handler handler, FilterView filterView) {
        this.activity = activity;
        this.handler = handler;
        this.filterView = filterView;
    }

    /** aspect is width / height. */
    public void save(final byte[] jpeg, final float aspect) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when decoding yields null, so an unreadable JPEG reports failure
                // without throwing.
                boolean saved = false;
                try {
                    Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    if (shot != null) {
                        Matrix matrix = new Matrix();
                        // Rotation is added before the mirror, so postScale flips the already
                        // upright image sideways.
                        matrix.postRotate(ExifHelper.getExifRotation(new ExifInterface(new ByteArrayInputStream(jpeg))));
                        if (filterView.isMirrored()) {
                            matrix.postScale(-1, 1);
                        }
                        Bitmap upright = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
                        int w = upright.getWidth(), h = upright.getHeight();
                        // The longer side is trimmed to the aspect. For a 3000x4000 upright image
                        // and aspect 1.0, cw = min(3000, 4000) = 3000 and ch = min(4000, 3000) =
                        // 3000, so 1000 rows go, 500 from the top and 500 from the bottom.
                        int cw = Math.min(w, Math.round(h * aspect)), ch = Math.min(h, Math.round(w / aspect));
                        Bitmap out = filterView.render(Bitmap.createBitmap(upright, (w - cw) / 2, (h - ch) / 2, cw, ch));
                        long t = System.currentTimeMillis();
                        // One timestamp both names the file and dates the entry. A non-null return
                        // counts as saved, and the new HashSet is passed empty.
                        saved = MediaStoreSaver.save(activity.getContentResolver(), CameraUtils.createFileName(t), t, out,
                                new HashSet<Uri>()) != null;
                    }
                } catch (Exception e) {
                    // Any exception from decoding, reading EXIF, bitmap work or storing becomes a
                    // failure report rather than ending the worker thread.
                    saved = false;
                }
                // A final copy lets the posted Runnable capture the result.
                final boolean ok = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            onSaveSucceed();
                        } else {
                            onSaveFailed();
                        }
                    }
                });
            }
        }).start();
    }

    protected abstract void onSaveSucceed();

    protected abstract void onSaveFailed();
}
