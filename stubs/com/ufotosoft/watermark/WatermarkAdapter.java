// Stand-in for the ufotosoft watermark library's WatermarkAdapter: the watermark images in a list.
package com.ufotosoft.watermark;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmevia.photo.R;

public class WatermarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnWaterSelectedListener {
        void onWaterSelected(Watermark watermark, int index);
    }

    int selected;
    OnWaterSelectedListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ImageView view = new ImageView(parent.getContext());
        int size = parent.getResources().getDimensionPixelSize(R.dimen.watermark_item_size);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Watermark watermark = WatermarkFactory.getWatermarks().get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(position == 0 ? R.drawable.watermark_none : watermark.imageResId);
        view.setBackgroundColor(position == selected ? Color.parseColor("#66ffffff") : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                selected = index;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onWaterSelected(watermark, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return WatermarkFactory.getWatermarks().size();
    }
}
