// Stand-in for the ufotosoft gallery library's GalleryPhotoAdapter: a grid of photos, with an optional first item.
package com.ufotosoft.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ufotosoft.gallery.utils.GalleryUtil.PhotoInfo;

import java.io.File;
import java.util.List;

public class GalleryPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int COLUMNS = 3;

    public interface PhotoListener {
        void onPhotoClick(PhotoInfo photo);

        void onPhotoLongClick(PhotoInfo photo);

        boolean isPhotoSelected(PhotoInfo photo);
    }

    private final List<PhotoInfo> photos;
    private final PhotoListener listener;
    private final View header;

    /** header (may be null) is shown as the first item, across the whole row. */
    public GalleryPhotoAdapter(List<PhotoInfo> photos, PhotoListener listener, View header) {
        this.photos = photos;
        this.listener = listener;
        this.header = header;
    }

    public boolean isHeader(int position) {
        return header != null && position == 0;
    }

    @Override
    public int getItemCount() {
        return photos.size() + (header == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new RecyclerView.ViewHolder(header) {};
        }
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(2, 2, 2, 2);
        int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(image) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        final PhotoInfo photo = photos.get(position - (header == null ? 0 : 1));
        ImageView image = (ImageView) holder.itemView;
        image.setAlpha(listener.isPhotoSelected(photo) ? 0.5f : 1f);
        Glide.with(image.getContext()).load(new File(photo.path)).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(photo);
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onPhotoLongClick(photo);
                return true;
            }
        });
    }
}
