// Stand-in for the collage library's CollageListItemView: one template in the list, drawn from its cells.
package com.ufotosoft.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solmevia.photo.R;
import com.ufotosoft.template.CollageInfo;
import com.ufotosoft.template.NetCollageInfo;

public class CollageListItemView extends View {

    public interface OnItemClickListener {
        void onItemClick(CollageInfo info, CollageListItemView view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CollageInfo info;
    /** Download progress in percent, -1 when none is shown. */
    private int progress = -1;
    private boolean failed;

    /** A tap marks this item selected among its siblings and reports it to listener. */
    public CollageListItemView(Context context, CollageInfo info, final int position, final OnItemClickListener listener) {
        super(context);
        this.info = info;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup row = (ViewGroup) getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).setSelected(false);
                }
                setSelected(true);
                if (listener != null) {
                    listener.onItemClick(CollageListItemView.this.info, CollageListItemView.this, position);
                }
            }
        });
    }

    public void showProgress(int percent) {
        progress = percent;
        failed = false;
        invalidate();
    }

    public void hideProgress() {
        progress = -1;
        invalidate();
    }

    public void showDownloadFailed(String error) {
        progress = -1;
        failed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = getWidth() * 0.1f;
        float side = getWidth() - 2 * pad;
        boolean online = info instanceof NetCollageInfo;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(online ? Color.LTGRAY : info.getBackground());
        canvas.drawRect(pad, pad, pad + side, pad + side, paint);
        paint.setColor(Color.GRAY);
        for (RectF cell : info.getCells()) {
            canvas.drawRect(pad + cell.left * side + 2, pad + cell.top * side + 2, pad + cell.right * side - 2,
                    pad + cell.bottom * side - 2, paint);
        }
        String label = failed ? getContext().getString(R.string.collage_download_failed)
                : progress >= 0 ? progress + "%" : online ? getContext().getString(R.string.collage_online) : null;
        if (label != null) {
            paint.setColor(failed ? Color.RED : Color.BLACK);
            paint.setTextSize(side / 5);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, paint);
        }
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(0xFFE91E63);
            canvas.drawRect(pad, pad, pad + side, pad + side, paint);
        }
    }
}
