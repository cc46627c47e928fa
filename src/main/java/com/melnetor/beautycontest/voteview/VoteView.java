/*
 * Draws the stack by rebuilding child ImageViews from the uri list and the current index every
 * time the index moves, and loads each image with Glide. A touch drags and tilts the top card. On
 * release the card is thrown if the drag passed a quarter of the width, and springs back
 * otherwise. The animating flag allows one throw at a time. The callback is only called from a
 * throw's end action, so it must be set before the first throw.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnetor.util.DensityHelper;

import java.util.List;

/**
 * A stack of photo cards. The top card is thrown right (like) or left (skip) by a horizontal swipe or by
 * swipeLike/swipeUnlike. After a throw the callback hears onLiked/onUnliked (for a swipe only: the buttons'
 * caller records its own vote), then onSwipeEnd, then onAllVoted once the last card is gone. The list ends with
 * {@link #FILLERS} repeated cards that only keep the stack full; they are never voted on.
 */
public class VoteView extends FrameLayout {

    public interface Callback {
        void onLiked();

        void onUnliked();

        void onSwipeEnd();

        void onAllVoted();
    }

    private static final int FILLERS = 3;

    /**
     * The real works followed by FILLERS extras; with n entries, n - FILLERS cards can be voted
     * on.
     */
    private List<Uri> uris;
    /**
     * Position of the top card in uris; only the end of a throw increases it.
     */
    private int index;
    private boolean animating;
    /**
     * X of the ACTION_DOWN that started the drag; later events measure dx from it.
     */
    private float downX;
    private Callback callback;

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setUriList(List<Uri> uris) {
        this.uris = uris;
        index = 0;
        showCards();
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean canSwipe() {
        // Example: with 8 uris and FILLERS 3, cards 0 to 4 can be thrown. Once index is 5, only
        // fillers remain and swiping stops.
        return uris != null && index < uris.size() - FILLERS;
    }

    public void swipeLike() {
        throwTopCard(true, false);
    }

    public void swipeUnlike() {
        throwTopCard(false, false);
    }

    /** The current card on top and up to FILLERS cards behind it, each a little smaller and lower. */
    private void showCards() {
        removeAllViews();
        int margin = DensityHelper.dpToPx(getContext(), 16);
        // Added back to front, so the card at index is added last and drawn on top; the min keeps
        // the loop inside the list.
        for (int i = Math.min(index + FILLERS, uris.size() - 1); i >= index; i--) {
            ImageView card = new ImageView(getContext());
            card.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.setBackgroundColor(Color.WHITE);
            // Example: the card two behind the top is scaled to 0.9 and moved down 24 dp.
            float scale = 1f - 0.05f * (i - index);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(DensityHelper.dpToPx(getContext(), 12) * (i - index));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin * 2);
            addView(card, params);
            Glide.with(getContext()).load(uris.get(i)).centerCrop().into(card);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while a throw runs, or once only fillers remain, leaves the touch
        // unconsumed.
        if (animating || !canSwipe()) {
            return false;
        }
        View top = getChildAt(getChildCount() - 1);
        // Computed before the switch, so on ACTION_DOWN it uses the previous downX and goes
        // unused.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                // The tilt grows with the drag: 200 px to the right gives 10 degrees.
                top.setRotation(dx / 20);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: on a 1080 px wide view, a drag beyond 270 px either way throws the
                // card, and a shorter one animates back over 200 ms. ACTION_CANCEL is handled like
                // a release.
                if (Math.abs(dx) > getWidth() / 4f) {
                    throwTopCard(dx > 0, true);
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(200).start();
                }
                return true;
            default:
                return false;
        }
    }

    private void throwTopCard(final boolean like, final boolean bySwipe) {
        if (animating || !canSwipe()) {
            return;
        }
        animating = true;
        // 1.5 times the width carries the card outside the view whichever way it goes.
        float distance = getWidth() * 1.5f;
        getChildAt(getChildCount() - 1).animate().translationX(like ? distance : -distance)
                .rotation(like ? 30 : -30).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The index moves and the stack is rebuilt before the callbacks run, so
                        // they already see the next card and canSwipe reflects it.
                        animating = false;
                        index++;
                        showCards();
                        if (bySwipe && like) {
                            callback.onLiked();
                        } else if (bySwipe) {
                            callback.onUnliked();
                        }
                        callback.onSwipeEnd();
                        // After the last real card, onSwipeEnd and onAllVoted both fire from this
                        // same end action.
                        if (!canSwipe()) {
                            callback.onAllVoted();
                        }
                    }
                }).start();
    }
}
