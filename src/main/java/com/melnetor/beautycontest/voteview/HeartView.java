/*
 * An ImageView whose mode picks the drawable and whose animation makes the icon pulse.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solmevia.photo.R;

/** The like (mode 1) or skip (mode 2) button of the vote screen; it pulses when played. */
public class HeartView extends ImageView {

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        // Any mode other than 1 shows the skip icon.
        setImageResource(mode == 1 ? R.drawable.ic_vote_like : R.drawable.ic_vote_unlike);
    }

    public void playAnimation() {
        // Jumps to 130% at once, then animates back to full size over 300 ms.
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
