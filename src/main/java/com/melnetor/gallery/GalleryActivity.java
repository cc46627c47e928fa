/*
 * Loads the device's albums on a background thread and shows them, then shows the photos of the
 * album tapped. What a photo tap does depends on the mode read once from the intent. Collage mode
 * toggles the photo in a pick list of up to four, and a done button sends the paths and album ids
 * to the collage screen. Two modes open the editor or the makeup screen, and no mode returns the
 * photo's Uri. Every result from a screen started here goes to passResultUp, and Back steps from
 * photos to albums before leaving.
 */
package com.melnetor.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetor.ads.gallery.GalleryAdController;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.editor.CollageActivity;
import com.solmevia.photo.editor.PreEditorActivity;
import com.solmevia.photo.makeup.MakeupActivity;
import com.ufotosoft.gallery.GalleryBucketAdapter;
import com.ufotosoft.gallery.GalleryPhotoAdapter;
import com.ufotosoft.gallery.utils.GalleryUtil;
import com.ufotosoft.gallery.utils.GalleryUtil.BucketInfo;
import com.ufotosoft.gallery.utils.GalleryUtil.PhotoInfo;
import com.ufotosoft.gallery.widget.GalleryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's gallery: the albums, then an album's photos (the gallery ad first unless ad-free).
 * The String extra "enter_edit" sets what a picked photo does: absent → it is returned to the
 * caller as RESULT_OK with its Uri; "gallery" → the editor; "collage", "makeup" → those screens.
 */
public class GalleryActivity extends BaseActivity implements GalleryPhotoAdapter.PhotoListener,
        GalleryBucketAdapter.BucketListener, View.OnClickListener {
    /**
     * The "enter_edit" extra; null when absent, which makes a photo tap return its Uri.
     */
    protected String mode;
    private GalleryLayout galleryLayout;
    private TextView titleView;
    private GalleryAdController adController;
    private List<BucketInfo> buckets;
    /**
     * Id of the album being shown; -1 before any album is tapped, so no album matches.
     */
    private int bucketId = -1;
    /** Collage mode: the photos picked so far, at most four. */
    private final List<PhotoInfo> picked = new ArrayList<PhotoInfo>();
    private TextView collageDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mode = getIntent().getStringExtra("enter_edit");
        titleView = (TextView) findViewById(R.id.gallery_title);
        findViewById(R.id.gallery_back).setOnClickListener(this);
        collageDone = (TextView) findViewById(R.id.gallery_collage_done);
        collageDone.setOnClickListener(this);
        galleryLayout = (GalleryLayout) findViewById(R.id.gallery_layout);
        galleryLayout.setListener(this);
        // The ad header is added only when not ad-free; otherwise adController stays null, which
        // onDestroy checks.
        if (!AppConfig.getInstance().isAdFree()) {
            adController = new GalleryAdController(this);
            galleryLayout.setHeader(adController.getView());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The media query runs off the UI thread; buckets is written only on the UI
                // thread, where onBackPressed also reads it.
                final List<BucketInfo> list = GalleryUtil.queryBuckets(getContentResolver());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buckets = list;
                        showBuckets();
                    }
                });
            }
        }, "galleryBuckets").start();
    }

    private void showBuckets() {
        titleView.setText(R.string.gallery_albums);
        galleryLayout.showBuckets(buckets);
    }

    @Override
    public void onBucketClick(BucketInfo bucket) {
        bucketId = bucket.id;
        titleView.setText(bucket.name);
        galleryLayout.showBucket(bucket);
    }

    @Override
    public boolean isBucketSelected(BucketInfo bucket) {
        return bucket.id == bucketId;
    }

    @Override
    public void onPhotoClick(PhotoInfo photo) {
        // Calling equals on the literal means a null mode falls through to returning the Uri.
        if ("collage".equals(mode)) {
            pick(photo);
            return;
        }
        // The editor ("gallery") and makeup modes open their screens here.
        if ("gallery".equals(mode)) {
            // Request code 2; whatever result comes back is passed up in onActivityResult.
            startActivityForResult(new Intent(this, PreEditorActivity.class).setData(photo.uri)
                    .putExtra("openFrom", 2), 2);
            return;
        }
        if ("makeup".equals(mode)) {
            // Makeup gets the file path rather than the Uri, with request code 3.
            startActivityForResult(new Intent(this, MakeupActivity.class).putExtra("path", photo.path)
                    .putExtra("share_from_activity", 2), 3);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(photo.uri));
        finish();
    }

    @Override
    public void onPhotoLongClick(PhotoInfo photo) {
    }

    @Override
    public boolean isPhotoSelected(PhotoInfo photo) {
        return indexOf(photo) >= 0;
    }

    /** A tap picks a photo or drops a picked one; the collage button shows how many are picked. */
    private void pick(PhotoInfo photo) {
        int i = indexOf(photo);
        if (i >= 0) {
            // A second tap on a picked photo drops it; a fifth new pick is ignored without a
            // message.
            picked.remove(i);
        } else if (picked.size() < 4) {
            picked.add(photo);
        }
        // Hidden when nothing is picked, so the collage screen is never started with an empty
        // list.
        collageDone.setVisibility(picked.isEmpty() ? View.GONE : View.VISIBLE);
        collageDone.setText(getString(R.string.gallery_collage_done, picked.size()));
        // A full refresh, so every cell asks isPhotoSelected again.
        galleryLayout.getAdapter().notifyDataSetChanged();
    }

    private int indexOf(PhotoInfo photo) {
        for (int i = 0; i < picked.size(); i++) {
            // Matched by path, so two PhotoInfo objects for the same file count as one pick.
            if (picked.get(i).path.equals(photo.path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_collage_done) {
            String[] paths = new String[picked.size()];
            int[] bucketIds = new int[picked.size()];
            // Parallel arrays: index i of bucket_ids belongs to index i of paths, in pick order.
            for (int i = 0; i < paths.length; i++) {
                paths[i] = picked.get(i).path;
                bucketIds[i] = picked.get(i).bucketId;
            }
            startActivityForResult(new Intent(this, CollageActivity.class).putExtra("paths", paths)
                    .putExtra("bucket_ids", bucketIds), 1);
        } else {
            // Any other click, the back button, acts like the system Back.
            onBackPressed();
        }
    }

    /** A screen opened from here that leads elsewhere ("toback", "shareActivityReturnType") is passed up. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handed to passResultUp whatever the request code or result code.
        passResultUp(resultCode, data);
    }

    /** From an album's photos back to the albums; from the albums out of the gallery. */
    @Override
    public void onBackPressed() {
        // Before the album query finishes, buckets is null, so Back leaves the gallery instead of
        // showing an empty album list.
        if (galleryLayout.getType() == GalleryLayout.TYPE_PHOTOS && buckets != null) {
            showBuckets();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (adController != null) {
            // Set only when ads were shown.
            adController.hideAds();
        }
        super.onDestroy();
    }
}
