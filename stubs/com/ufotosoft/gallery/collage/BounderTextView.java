// Stand-in for the gallery library's BounderTextView: a tap cycles the collage border 0..3.
package com.ufotosoft.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solmevia.photo.R;

public class BounderTextView extends TextView implements View.OnClickListener {

    public interface OnBounderListener {
        void onBounderChanged(int bounder);
    }

    private int bounder = 1;
    private OnBounderListener listener;

    public BounderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        show();
    }

    public void setListener(OnBounderListener listener) {
        this.listener = listener;
    }

    /** Back to border 1, a grid template's first. */
    public void reset() {
        bounder = 1;
        show();
    }

    @Override
    public void onClick(View v) {
        bounder = (bounder + 1) % 4;
        show();
        if (listener != null) {
            listener.onBounderChanged(bounder);
        }
    }

    private void show() {
        setText(getContext().getString(R.string.collage_border, bounder));
    }
}
