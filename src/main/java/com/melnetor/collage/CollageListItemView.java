/*
 * Shows a collage's icon from assets. Selection shows as a background colour, and the lock state
 * as 40% opacity and a suffix on the content description.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** One camera collage in the list: its icon (icon.png in its folder), framed when selected, dimmed while locked. */
public class CollageListItemView extends ImageView {

    public interface OnItemClickListener {
        void onItemSelected(CollageSession item);

        void onLockedItemClicked(CollageSession item);
    }

    public CollageListItemView(Context context) {
        super(context);
        // 8 dp of padding converted with the screen density, for example 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void bind(CollageSession session, boolean selected) {
        try (InputStream in = getContext().getAssets().open(session.getPath() + "/icon.png")) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing icon leaves the item blank instead of failing the list.
            setImageDrawable(null);
        }
        setBackgroundColor(selected ? 0x66e91e63 : 0);
        setAlpha(session.getLockType() != 0 ? 0.4f : 1f);
        setContentDescription(session.getPath() + (session.getLockType() != 0 ? " (locked)" : ""));
    }
}
