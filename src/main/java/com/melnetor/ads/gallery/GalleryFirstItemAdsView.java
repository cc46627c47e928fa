/*
 * Custom RelativeLayout that inflates the gallery ad item layout into itself and hands out its
 * child views. Ad-binding code can then fill the title, image, description, action button,
 * AdChoices slot and AdMob content view directly. All lookups happen once in the constructor;
 * setAdChoice is the only method that changes the view tree, swapping in a shrunken AdChoices
 * view.
 */
package com.melnetor.ads.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.util.DensityHelper;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.solmevia.photo.R;

public class GalleryFirstItemAdsView extends RelativeLayout {
    private final ImageView image;
    private final ImageView adChoiceImage;
    private final RelativeLayout adChoiceContainer;
    private final TextView title;
    private final TextView description;
    private final TextView action;
    private final NativeContentAdView nativeContentAdView;
    private final View animContainer;

    public GalleryFirstItemAdsView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below search them. The image and title ids come from the Facebook library's R, as
        // in GalleryAdController's view holder.
        inflate(context, R.layout.gallery_first_item_ads, this);

        image = (ImageView) findViewById(com.facebook.R.id.image);
        adChoiceImage = (ImageView) findViewById(R.id.adchoice_image);
        adChoiceContainer = (RelativeLayout) findViewById(R.id.adchoice_container);
        title = (TextView) findViewById(com.facebook.R.id.title);
        description = (TextView) findViewById(R.id.description);
        action = (TextView) findViewById(R.id.action);
        nativeContentAdView = (NativeContentAdView)findViewById(R.id.admob_advance);
        animContainer = findViewById(R.id.anim_container);
    }

    public ImageView getImage(){
        return image;
    }

    public ImageView getAdChoiceImage(){
        return adChoiceImage;
    }

    public RelativeLayout getAdChoiceContainer(){
        return adChoiceContainer;
    }

    public TextView getTitle(){
        return title;
    }

    public TextView getDescription(){
        return description;
    }

    public TextView getAction(){
        return action;
    }

    /**
     * Clears the container first so repeated calls leave a single AdChoices view. The passed view
     * must already carry LayoutParams, because its height is set to 10dp through them. Its direct
     * TextView children get a 2dp text size, converted to px and applied as COMPLEX_UNIT_PX.
     */
    public void setAdChoice(AdChoicesView view){
        adChoiceContainer.removeAllViews();
        view.getLayoutParams().height = DensityHelper.dpToPx(getContext(), 10);
        for (int i = 0; i < view.getChildCount(); ++i){
            if (view.getChildAt(i) instanceof TextView){
                ((TextView) view.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityHelper.dpToPx(getContext(), 2));
            }
        }
        adChoiceContainer.addView(view);
    }

    public NativeContentAdView getNativeContentAdView(){
        return nativeContentAdView;
    }

    /**
     * Only delegates to the superclass; visibility changes add no behaviour here.
     */
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);

    }

}
