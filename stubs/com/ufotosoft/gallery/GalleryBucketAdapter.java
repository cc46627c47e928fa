// Stand-in for the ufotosoft gallery library's GalleryBucketAdapter: the album list (cover, name and count).
package com.ufotosoft.gallery;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmevia.photo.R;
import com.ufotosoft.gallery.utils.GalleryUtil.BucketInfo;

import java.io.File;
import java.util.List;

public class GalleryBucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BucketListener {
        void onBucketClick(BucketInfo bucket);

        boolean isBucketSelected(BucketInfo bucket);
    }

    private final List<BucketInfo> buckets;
    private final BucketListener listener;

    public GalleryBucketAdapter(List<BucketInfo> buckets, BucketListener listener) {
        this.buckets = buckets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_bucket_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BucketInfo bucket = buckets.get(position);
        TextView name = (TextView) holder.itemView.findViewById(R.id.gallery_bucket_name);
        name.setText(bucket.name + " (" + bucket.count + ")");
        name.setTypeface(null, listener.isBucketSelected(bucket) ? Typeface.BOLD : Typeface.NORMAL);
        ImageView cover = (ImageView) holder.itemView.findViewById(R.id.gallery_bucket_cover);
        Glide.with(cover.getContext()).load(new File(bucket.coverPath)).into(cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBucketClick(bucket);
            }
        });
    }
}
