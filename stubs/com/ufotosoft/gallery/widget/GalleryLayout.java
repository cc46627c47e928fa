// Stand-in for the ufotosoft gallery library's GalleryLayout: one list that shows either an album's photos or the albums.
package com.ufotosoft.gallery.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ufotosoft.gallery.GalleryBucketAdapter;
import com.ufotosoft.gallery.GalleryPhotoAdapter;
import com.ufotosoft.gallery.utils.GalleryUtil;
import com.ufotosoft.gallery.utils.GalleryUtil.BucketInfo;
import com.ufotosoft.gallery.utils.GalleryUtil.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryLayout extends RecyclerView {
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_BUCKETS = 2;

    private GalleryPhotoAdapter.PhotoListener photoListener;
    private GalleryBucketAdapter.BucketListener bucketListener;
    private View header;
    private int type = TYPE_PHOTOS;
    private boolean loading = false;

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends GalleryPhotoAdapter.PhotoListener & GalleryBucketAdapter.BucketListener> void setListener(T listener) {
        photoListener = listener;
        bucketListener = listener;
    }

    /** A view shown as the first item of the photo grid (the gallery's ad). */
    public void setHeader(View header) {
        this.header = header;
    }

    public int getType() {
        return type;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Loads the album's photos off the main thread; a null album shows an empty grid. */
    public void showBucket(final BucketInfo bucket) {
        type = TYPE_PHOTOS;
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoInfo> photos = bucket == null ? new ArrayList<PhotoInfo>()
                        : GalleryUtil.queryPhotos(getContext().getContentResolver(), bucket.id);
                post(new Runnable() {
                    @Override
                    public void run() {
                        final GalleryPhotoAdapter adapter = new GalleryPhotoAdapter(photos, photoListener, header);
                        GridLayoutManager grid = new GridLayoutManager(getContext(), GalleryPhotoAdapter.COLUMNS);
                        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return adapter.isHeader(position) ? GalleryPhotoAdapter.COLUMNS : 1;
                            }
                        });
                        setLayoutManager(grid);
                        setAdapter(adapter);
                        loading = false;
                    }
                });
            }
        }, "galleryPhotos").start();
    }

    public void showBuckets(List<BucketInfo> buckets) {
        type = TYPE_BUCKETS;
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new GalleryBucketAdapter(buckets, bucketListener));
    }
}
