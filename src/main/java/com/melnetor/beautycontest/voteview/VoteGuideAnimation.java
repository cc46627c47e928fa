/*
 * Schedules every step up front on the guide view's message queue, so the whole sequence runs from
 * the constructor without further calls.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solmevia.photo.R;

/**
 * The first-run guide of the vote screen: shows the guide view and steps through its four hints, 1.5 s each,
 * then hides it and tells the listener.
 */
public class VoteGuideAnimation {

    public interface OnFinishListener {
        void onFinish();
    }

    private static final int[] HINTS = { R.string.text_bct_guide_desc0, R.string.text_bct_guide_desc1,
            R.string.text_bct_guide_desc2, R.string.text_bct_guide_desc3 };

    public VoteGuideAnimation(Context context, final View guideView, final OnFinishListener listener) {
        final TextView hint = (TextView) guideView.findViewById(R.id.guide_text);
        guideView.setVisibility(View.VISIBLE);
        // The loop runs HINTS.length + 1 times. Steps 0 to 3 set the hints at 0, 1.5, 3 and 4.5 s,
        // and step 4 at 6 s hides the view and calls onFinish.
        for (int i = 0; i <= HINTS.length; i++) {
            final int step = i;
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (step < HINTS.length) {
                        hint.setText(HINTS[step]);
                    } else {
                        guideView.setVisibility(View.GONE);
                        listener.onFinish();
                    }
                }
            }, step * 1500L);
        }
    }
}
