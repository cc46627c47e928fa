// Stand-in for the ufotosoft watermark library's WatermarkListView: a "down" button over a row of watermarks.
package com.ufotosoft.watermark;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.photo.R;

public class WatermarkListView extends LinearLayout {
    private final WatermarkAdapter adapter = new WatermarkAdapter();
    private final TextView downButton;

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        downButton = new TextView(context);
        downButton.setText(R.string.watermark_list_down);
        downButton.setGravity(Gravity.CENTER);
        addView(downButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurrentIndex(int index) {
        adapter.selected = index;
        adapter.notifyDataSetChanged();
    }

    public void setDownClickListener(OnClickListener listener) {
        downButton.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkAdapter.OnWaterSelectedListener listener) {
        adapter.listener = listener;
    }
}
