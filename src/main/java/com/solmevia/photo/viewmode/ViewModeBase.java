/*
 * Inflates view_mode_base once, looks up the containers and shared views the view modes fill, and
 * exposes them as public fields. app, cameraState and state all hold the same AppConfig instance,
 * and config and preferences the same CameraHelper, so a change through one name shows through the
 * others. shutterButton, shareButton and captureButton are one view, and secondaryPanel is the
 * watermark list. Pausing copies the current filter index into CameraHelper through
 * onFilterChanged.
 */
package com.solmevia.photo.viewmode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraHelper;
import com.solmevia.photo.camera.RotateImageView;
import com.ufotosoft.watermark.WatermarkListView;

/**
 * The panel over the camera preview or the editor's picture: one layout (view_mode_base) with
 * the containers the view modes fill (top bar, more list, left/right buttons, bottom list) and
 * the views they share. The host adds getRootView() to its own layout.
 */
public class ViewModeBase {
    public Activity activity;
    /** The app's settings under the names the view modes use. */
    protected AppConfig app;
    protected AppConfig cameraState;
    protected AppConfig state;
    /** The camera's stored settings under the names the view modes use. */
    protected CameraHelper config;
    protected CameraHelper preferences;

    public View rootView;
    public View topLayout;
    public ViewGroup topBar;
    public ViewGroup topContainer;
    public ViewGroup moreListLayout;
    public ViewGroup leftLayout;
    public ViewGroup rightLayout;
    public ViewGroup bottomLayout;
    public View galleryLayout;
    public View collageLayout;
    public View shuffleButtonLayout;
    /** The panel showPanel(4/5) slides in: the watermark list. */
    public View secondaryPanel;
    /** One button (@id/takePic): the camera's shutter, the editor's done button. */
    public ImageView shutterButton;
    public View captureButton;
    public ImageView shareButton;
    public ImageView collageIndicator;
    public ImageView watermarkView;
    public RotateImageView delayIndicator;
    public WatermarkListView watermarkList;
    private TextView collageLabel;

    /**
     * Five selectors indexed by beauty level 0 to 4.
     */
    public int[] beautyIconsHd = {R.drawable.ic_beauty_level_hd_0_selector, R.drawable.ic_beauty_level_hd_1_selector,
            R.drawable.ic_beauty_level_hd_2_selector, R.drawable.ic_beauty_level_hd_3_selector,
            R.drawable.ic_beauty_level_hd_4_selector};
    /** Both 1 once a collage's share-to-unlock is recorded: resuming re-selects it (and clears resumeMode). */
    public int collageMode;
    public int resumeMode;
    /** Set by the camera while it switches cameras or preview modes. */
    public boolean isSwitching;

    public ViewModeBase(Activity activity) {
        this.activity = activity;
        app = cameraState = state = AppConfig.getInstance();
        config = preferences = CameraHelper.getInstance(activity);
        rootView = View.inflate(activity, R.layout.view_mode_base, null);
        topLayout = rootView.findViewById(R.id.top_layout);
        topBar = (ViewGroup) rootView.findViewById(R.id.top_bar);
        topContainer = (ViewGroup) rootView.findViewById(R.id.top_container);
        moreListLayout = (ViewGroup) rootView.findViewById(R.id.more_list_layout);
        leftLayout = (ViewGroup) rootView.findViewById(R.id.left_layout);
        rightLayout = (ViewGroup) rootView.findViewById(R.id.right_layout);
        bottomLayout = (ViewGroup) rootView.findViewById(R.id.bottom_layout);
        galleryLayout = rootView.findViewById(R.id.gallery_layout);
        collageLayout = rootView.findViewById(R.id.collage_layout);
        shuffleButtonLayout = rootView.findViewById(R.id.shuffle_button_layout);
        // shareButton is the same view, so showing or hiding either one affects the shutter.
        shutterButton = shareButton = (ImageView) rootView.findViewById(R.id.takePic);
        captureButton = shutterButton;
        collageIndicator = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        collageLabel = (TextView) rootView.findViewById(R.id.collage_label);
        watermarkView = (ImageView) rootView.findViewById(R.id.watermark_view);
        delayIndicator = (RotateImageView) rootView.findViewById(R.id.delay_indicator);
        watermarkList = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        // An alias, so hiding the watermark list in refreshPanels also hides secondaryPanel.
        secondaryPanel = watermarkList;
    }

    public View getRootView() {
        return rootView;
    }

    /** True when the panel used the back key. */
    public boolean onBackPressed() {
        // The base panel never takes the back key.
        return false;
    }

    /** Remembers the filter in use for the next start. */
    public void onPause() {
        onFilterChanged();
    }

    public void onFilterChanged() {
        // Copies the filter index from AppConfig state into CameraHelper; onPause goes through
        // this method, so overriding it changes both paths.
        config.setFilterIndex(state.filterIndex);
    }

    /** Back to the start: the bottom list shown (slid in when animate), the watermark list hidden. */
    public void refreshPanels(boolean animate) {
        // The watermark list is hidden before the bottom list is shown, so the two are never
        // visible together after this call.
        watermarkList.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (animate) {
            // push_in runs only when animate is true; otherwise the bottom list appears at once.
            bottomLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_in));
        }
    }

    /** The editor's done mode: only the done button (takePic) ends editing; no camera entries. */
    public void enterDoneMode() {
        galleryLayout.setVisibility(View.GONE);
        collageLayout.setVisibility(View.GONE);
        // Because this is the shutter's ImageView, the done button is the shutter view shown
        // again.
        shareButton.setVisibility(View.VISIBLE);
    }

    /** The collage cell's label over the preview; empty hides it. */
    public void setCollageLabel(String label) {
        collageLabel.setText(label);
        // TextUtils.isEmpty treats null and "" alike, so both hide the label.
        collageLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void setFilterBarVisible(boolean visible) {
        // The panel is looked up on every call rather than cached.
        rootView.findViewById(R.id.camera_filter_panel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
