/*
 * An immutable pair of a photo's content Uri and the small bitmap ThumbnailLoader decoded for it.
 * Both fields are set once, in the constructor.
 */
package com.solmevia.photo.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

/** The newest photo: its Uri and a small bitmap of it. */
public class ThumbnailResult {
    private final Uri uri;
    private final Bitmap bitmap;

    public ThumbnailResult(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
