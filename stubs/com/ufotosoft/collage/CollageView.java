// Stand-in for the collage library's CollageView: draws a template's cells with their photos; tap selects, drag swaps.
package com.ufotosoft.collage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ufotosoft.template.CollageInfo;

public class CollageView extends View {

    public interface OnCellListener {
        void onCellSelected(int cell);

        void onCellSwapped(int source, int destination);

        void onEditStateChanged(boolean edited);

        /** rect: the cell in window coordinates, null when hidden. */
        void onShowCellMenu(boolean show, RectF rect);
    }

    /** The saved collage is a square of this many pixels. */
    private static final int RESULT_SIZE = 1080;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint frame = new Paint();
    private CollageInfo template;
    private Bitmap[] images = new Bitmap[0];
    private int[] alphas = new int[0];
    private int bounder = 1;
    private int rotate;
    private int selected = -1;
    private int touched = -1;
    private OnCellListener listener;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(6);
        frame.setColor(0xFFE91E63);
    }

    public void setOnCellListener(OnCellListener listener) {
        this.listener = listener;
    }

    /** Lays out the template's cells, empty until setImage; false for a template without cells. */
    public boolean applyTemplate(CollageInfo info) {
        if (info == null || info.getCellCount() == 0) {
            return false;
        }
        template = info;
        images = new Bitmap[info.getCellCount()];
        alphas = new int[images.length];
        select(-1);
        return true;
    }

    public void setImage(Bitmap bitmap, int cell) {
        setImage(bitmap, cell, true);
    }

    public void setImage(Bitmap bitmap, int cell, boolean redraw) {
        if (cell >= 0 && cell < images.length) {
            images[cell] = bitmap;
            alphas[cell] = 255;
            if (redraw) {
                invalidate();
            }
        }
    }

    /** Cell i shows bitmaps[i % bitmaps.length]. */
    public void setImage(Bitmap[] bitmaps) {
        for (int i = 0; i < images.length; i++) {
            setImage(bitmaps[i % bitmaps.length], i, false);
        }
        invalidate();
    }

    /** Sets the cell's photo and fades it in. */
    public void setImageAnimated(Bitmap bitmap, final int cell) {
        setImage(bitmap, cell, false);
        ValueAnimator fade = ValueAnimator.ofInt(0, 255).setDuration(300);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (cell < alphas.length) {
                    alphas[cell] = (Integer) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        fade.start();
    }

    /** Border 0..3: the gap between and around the cells, 0 to 4.5 % of the side. */
    public void setBounder(int bounder) {
        this.bounder = bounder;
        invalidate();
    }

    public int getRotate() {
        return rotate;
    }

    /** Turns the whole collage by 0, 90, 180 or 270 degrees. */
    public void setRotate(int rotate) {
        this.rotate = rotate;
        invalidate();
    }

    public int getSelectedCell() {
        return selected;
    }

    public void clearSelection() {
        select(-1);
    }

    public void release() {
        template = null;
        images = new Bitmap[0];
        alphas = new int[0];
    }

    /** The collage at RESULT_SIZE, without the selection frame. */
    public Bitmap getResultBitmap() {
        Bitmap out = Bitmap.createBitmap(RESULT_SIZE, RESULT_SIZE, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(out), RESULT_SIZE, false);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate((getWidth() - side()) / 2f, (getHeight() - side()) / 2f);
        drawCollage(canvas, side(), true);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = cellAt(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = cell;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (touched >= 0 && cell >= 0 && cell != touched) {
                swap(touched, cell);
            } else if (cell == touched) {
                select(cell == selected ? -1 : cell);
            }
            touched = -1;
        }
        return true;
    }

    private void swap(int source, int destination) {
        Bitmap b = images[source];
        images[source] = images[destination];
        images[destination] = b;
        select(-1);
        if (listener != null) {
            listener.onCellSwapped(source, destination);
            listener.onEditStateChanged(true);
        }
    }

    private void select(int cell) {
        selected = cell;
        invalidate();
        if (listener != null) {
            listener.onCellSelected(cell);
            listener.onShowCellMenu(cell >= 0, cell >= 0 ? windowRect(cell) : null);
        }
    }

    private int side() {
        return Math.min(getWidth(), getHeight());
    }

    private Matrix toView() {
        Matrix m = new Matrix();
        m.setRotate(rotate, side() / 2f, side() / 2f);
        m.postTranslate((getWidth() - side()) / 2f, (getHeight() - side()) / 2f);
        return m;
    }

    private RectF windowRect(int cell) {
        RectF r = cellRect(cell, side());
        int[] location = new int[2];
        getLocationInWindow(location);
        Matrix m = toView();
        m.postTranslate(location[0], location[1]);
        m.mapRect(r);
        return r;
    }

    private int cellAt(float x, float y) {
        if (template == null) {
            return -1;
        }
        Matrix inverse = new Matrix();
        toView().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        for (int i = 0; i < images.length; i++) {
            if (cellRect(i, side()).contains(point[0], point[1])) {
                return i;
            }
        }
        return -1;
    }

    /** The cell's unit rect scaled to side, with gaps of equal width between cells and at the edges. */
    private RectF cellRect(int cell, float side) {
        float gap = side * bounder * 0.015f;
        float span = side - gap;
        RectF unit = template.getCells().get(cell);
        RectF r = new RectF(gap / 2 + unit.left * span, gap / 2 + unit.top * span, gap / 2 + unit.right * span,
                gap / 2 + unit.bottom * span);
        r.inset(gap / 2, gap / 2);
        return r;
    }

    private void drawCollage(Canvas canvas, int side, boolean withFrame) {
        if (template == null) {
            return;
        }
        canvas.save();
        canvas.rotate(rotate, side / 2f, side / 2f);
        paint.setColor(template.getBackground());
        canvas.drawRect(0, 0, side, side, paint);
        for (int i = 0; i < images.length; i++) {
            RectF r = cellRect(i, side);
            Bitmap b = images[i];
            if (b != null && !b.isRecycled()) {
                paint.setAlpha(alphas[i]);
                canvas.drawBitmap(b, centreCrop(b, r), r, paint);
            }
            if (withFrame && i == selected) {
                canvas.drawRect(r, frame);
            }
        }
        canvas.restore();
    }

    /** The middle part of b with the aspect ratio of r. */
    private static Rect centreCrop(Bitmap b, RectF r) {
        float scale = Math.min(b.getWidth() / r.width(), b.getHeight() / r.height());
        int w = (int) (r.width() * scale);
        int h = (int) (r.height() * scale);
        int x = (b.getWidth() - w) / 2;
        int y = (b.getHeight() - h) / 2;
        return new Rect(x, y, x + w, y + h);
    }
}
