/*
 * Keeps an active rect, the largest rect of the given aspect centred in the preview rect, and lays
 * it out again whenever either changes. onDraw paints white the four bands of the preview rect
 * outside it, then draws the cover stretched over it and the emoji. drawEmoji also works on other
 * canvases, such as a rendered collage cell. Images come from the app's assets and are decoded
 * when set.
 */
package com.solmevia.photo.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The overlay on the preview for a collage cell: the cell's aspect ("zoom", width / height) gives
 * the active rect, centred in the preview rect; outside it is covered, inside it the cell's cover
 * and emoji images (asset paths) are drawn.
 */
public class PreviewSizeIsometricView extends View {
    private final Paint maskPaint = new Paint();
    private final RectF previewRect = new RectF();
    private final RectF activeRect = new RectF();
    private float zoom;
    private Bitmap cover;
    private Bitmap emoji;

    public PreviewSizeIsometricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.WHITE);
    }

    public void setPreviewRect(RectF rect) {
        previewRect.set(rect);
        layoutActiveRect();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        layoutActiveRect();
    }

    public RectF getActiveRectF() {
        // This is the field itself, so the caller sees later layouts in it and must not change it.
        return activeRect;
    }

    /** How far the active rect starts below the preview's top, in pixels. */
    public int getTopOffset() {
        return (int) (activeRect.top - previewRect.top);
    }

    public void setCover(String assetPath) {
        cover = load(assetPath);
        invalidate();
    }

    public void setEmoji(String assetPath) {
        emoji = load(assetPath);
        invalidate();
    }

    private void layoutActiveRect() {
        float w = previewRect.width(), h = previewRect.height();
        if (zoom > 0 && w > 0) {
            // With a 1080 x 1920 preview at zoom 1 this gives 1080 x 1080, top 420 and bottom
            // 1500, so getTopOffset is 420. A zoom of 0 or a zero-width preview makes the active
            // rect the whole preview, leaving no mask.
            float aw = Math.min(w, h * zoom), ah = Math.min(h, w / zoom);
            activeRect.set(previewRect.centerX() - aw / 2, previewRect.centerY() - ah / 2,
                    previewRect.centerX() + aw / 2, previewRect.centerY() + ah / 2);
        } else {
            activeRect.set(previewRect);
        }
        invalidate();
    }

    private Bitmap load(String assetPath) {
        // A null path, or an asset that fails to open, gives null, which removes that image.
        if (assetPath == null) {
            return null;
        }
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (activeRect.isEmpty()) {
            return;
        }
        // Top and bottom bands span the full width; the side bands fill only between them, so no
        // area is painted twice.
        canvas.drawRect(previewRect.left, previewRect.top, previewRect.right, activeRect.top, maskPaint);
        canvas.drawRect(previewRect.left, activeRect.bottom, previewRect.right, previewRect.bottom, maskPaint);
        canvas.drawRect(previewRect.left, activeRect.top, activeRect.left, activeRect.bottom, maskPaint);
        canvas.drawRect(activeRect.right, activeRect.top, previewRect.right, activeRect.bottom, maskPaint);
        if (cover != null) {
            // A null source rect scales the whole bitmap into the active rect, whatever its own
            // aspect.
            canvas.drawBitmap(cover, null, activeRect, null);
        }
        drawEmoji(canvas);
    }

    /** The emoji, a third of the active rect's width, at the middle of its bottom edge. */
    public void drawEmoji(Canvas canvas) {
        if (emoji != null) {
            // In a 1080 wide active rect the emoji is 360 x 360, ending on the rect's bottom edge.
            float s = activeRect.width() / 3;
            canvas.drawBitmap(emoji, null, new RectF(activeRect.centerX() - s / 2, activeRect.bottom - s,
                    activeRect.centerX() + s / 2, activeRect.bottom), null);
        }
    }
}
