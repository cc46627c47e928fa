/*
 * Builds and runs the camera screen's controls on top of CaptureViewMode: the top bar (home, shop,
 * flash, switch, more), the gallery thumbnail, the horizontal collage picker and the drop-down
 * more list (touch capture, delay timer, settings, blur, vignette). The constructor may prune the
 * art filters, then initCameraViews inflates the layouts, wires the one shared mainClickListener,
 * builds both lists and registers for storage changes. The chosen collage lives on
 * cameraActivity.collageSession and collageIndex. selectCollage pushes it into the preview and
 * stores its index in preferences, and initCollageList and restoreCollageSelection read that index
 * back. applyTheme rewrites the icon arrays in place, and every later setImageResource call reads
 * from them.
 */
package com.solmevia.photo.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageSession;
import com.melnetor.collage.CollageStorage;
import com.melnetor.config.FeatureSwitch;
import com.melnetor.event.EventActivity;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.stats.StatEvents;
import com.melnetor.stats.UsageEvents;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.EffectPreferences;
import com.solmevia.photo.R;
import com.solmevia.photo.setting.SettingActivity;
import com.solmevia.photo.thumbnail.ThumbnailController;
import com.solmevia.photo.viewmode.CaptureViewMode;
import com.solmevia.photo.viewmode.CollageListAdapter;
import com.solmevia.photo.viewmode.TopMoreListView;

import java.util.HashMap;
import java.util.List;

/**
 * Storage changes reach onCollageChanged, which rebuilds the picker. The listener is added in
 * initCameraViews and removed in releaseResources.
 */
public class CameraViewMode extends CaptureViewMode implements CollageStorage.OnCollageChangedListener {
    public RotateImageView galleryButton;
    public RotateImageView shopButton;
    public RotateImageView collageButton;
    public RotateImageView flashButton;
    public RotateImageView switchButton;
    public RotateImageView moreButton;
    public RotateImageView homeButton;
    /**
     * Set only when a locked collage is clicked. onResume selects it again when resumeMode and
     * collageMode are both 1.
     */
    protected CollageSession selectedCollage;

    /**
     * Indexed by cameraActivity.flashModeIndex, whose range matches flashModes. applyTheme
     * overwrites the entries, so this array and flashIcons always hold the current theme's icons.
     */
    private int[] fillLightIcons = new int[]{R.drawable.fill_light_off_selecor,
            R.drawable.fill_light_on_pressed };
    private int[] flashIcons = new int[]{R.drawable.flash_close_selecor,
            R.drawable.flash_open_pressed };
    private int[] moreItemIcons = new int[] { R.drawable.touch_screen_selector,
            R.drawable.delay_time_close, R.drawable.setting_selector };
    /**
     * delayTimeIcons, delayCaptureIcons and delaySeconds are parallel arrays of four, indexed by
     * getDelayIndex. Index 0 means no delay, and its capture icon is resource 0, so the indicator
     * shows no image.
     */
    public int[] delayTimeIcons = new int[] { R.drawable.delay_time_close,
            R.drawable.delay_time_three, R.drawable.delay_time_five,
            R.drawable.delay_time_ten };
    public int[] delayCaptureIcons = new int[] { 0, R.drawable.capture_delay_3,
            R.drawable.capture_delay_5, R.drawable.capture_delay_10 };
    public int[] moreIcons = new int[] { R.drawable.camera_more_selector,
            R.drawable.camera_more_pressed };
    public int[] eventIcons = new int[]{R.drawable.event_icon_selecor};
    private int[] switchIcons = new int[]{R.drawable.camera_switch_selector};
    private int[] homeIcons = new int[]{R.drawable.ic_home_selector};

    public int[] delaySeconds = new int[] { 0, 3, 5, 10 };
    public int[] touchScreenIcons = new int[] {
            R.drawable.touch_screen_selector, R.drawable.touch_screen_pressed };
    /**
     * Parallel to flashIcons and fillLightIcons by flashModeIndex, so index 1 is the "on" mode.
     */
    public String[] flashModes = { Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON };

    /**
     * Parallel to moreItemIcons. Positions 0, 1 and 2 are the touch capture, delay and settings
     * items, matching the switch in initMoreList's click handler. moreItemViews takes its length,
     * three, from moreItemIcons.
     */
    private int[] moreItemIds = new int[] { R.id.touch_capter_image,
            R.id.delay_time_image, R.id.main_setting_image };
    private RotateImageView[] moreItemViews = new RotateImageView[moreItemIcons.length];

    public boolean showHints = true;
    /**
     * The HD state last applied by selectCollage. Because it is compared with each new collage,
     * the surface switch and icon swap run only when the state changes.
     */
    public boolean isHdCollage = false;
    private double zoomRatio = 0;

    /**
     * moreListAnimating is true from the start to the end of the hide animation. hideMoreList
     * checks it so a hide in progress is not started again.
     */
    private Animation moreListShowAnim = null;
    private Animation moreListHideAnim = null;
    private Runnable autoHideRunnable;
    private boolean moreListAnimating = false;
    /**
     * Shared settings from CameraHelper's singleton. They hold the last filter index, the delay
     * seconds, the touch capture flag and the filter count.
     */
    CameraHelper cameraSettings;
    public CameraActivity cameraActivity;

    /**
     * Passes 1 as the third argument to the base, then fills cameraSettings and cameraActivity
     * before initCameraViews, which reads both.
     */
    public CameraViewMode(CameraActivity activity, FilterView wrapper) {
        super(activity, wrapper, 1);
        cameraSettings = CameraHelper.getInstance(activity.getApplicationContext());
        cameraActivity = activity;
        // With the switch on, the art category and its filter are taken out of FilterManager's
        // shared lists. The stored filter count is then taken from the display list's size before
        // FilterManager.refresh runs.
        if (FeatureSwitch.isEnabled(cameraActivity.getApplicationContext(), FeatureSwitch.HIDE_ART_FILTERS)) {
            Filter filter1 = new Filter(cameraActivity, "filters/art/Smoke");
            Filter filter2 = new Filter(cameraActivity, "filters/art/Smoke");
            if (FilterManager.getCategoryList().contains(new FilterCategory(cameraActivity, "filters/art"))) {
                FilterManager.getCategoryList().remove(new FilterCategory(cameraActivity, "filters/art"));
                if (FilterManager.getFilterList().contains(filter1)) {
                    FilterManager.getFilterList().remove(filter1);
                }
                if (FilterManager.getFilterList().contains(filter2)) {
                    FilterManager.getFilterList().remove(filter2);
                }
            }
            cameraSettings.setFilterCount(FilterManager.getDisplayFilterList().size());
            FilterManager.refresh();
        }
        initCameraViews();
    }

    @Override
    public void onResume() {
        // On return with resumeMode and collageMode both 1, the locked collage picked earlier is
        // selected from its first cell. resumeMode is then cleared so this happens once.
        // selectCollage stores that collage's index, so restoreCollageSelection below selects the
        // same collage again when storage holds it.
        if (resumeMode == 1 && collageMode == 1) {
            cameraActivity.collageIndex = 0;
            cameraActivity.isRetake = false;
            selectCollage(selectedCollage);
            resumeMode = 0;
        }
        restoreCollageSelection();
        // The more list is hidden at once, with no animation.
        if (topMoreList.getVisibility() == View.VISIBLE) {
            topMoreList.setVisibility(View.GONE);
        }
        // The collage "new" tag is always hidden on resume, and super.onResume runs last.
        rootView.findViewById(R.id.tag_new_btn_collage).setVisibility(View.GONE);
        super.onResume();
    }

    protected void restoreCollageSelection() {
        List<CollageSession> collages = CollageStorage.getInstance(cameraActivity.getApplication())
                .getCollages();
        // The stored index is re-applied only when the current collage is still in storage. The
        // index is clamped the same way as in initCollageList.
        if (collages.size() > 0) {
            if (collages.contains(cameraActivity.collageSession)) {
                int lastIndex = preferences.getLastCollageIndex();
                if (lastIndex < 0) {
                    lastIndex = 0;
                } else if (lastIndex >= collages.size()) {
                    lastIndex = collages.size() - 1;
                }
                selectCollage(collages.get(lastIndex));
                if (recyclerView != null && lastIndex >= 3) {
                    recyclerView.scrollToPosition(lastIndex);
                }
            }
        }
        // The adapter is refreshed even when storage is empty or the current collage is no longer
        // listed.
        if (listController != null) {
            listController.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the top bar and the more list into the containers from the base. It then looks up
     * the buttons and sets up the thumbnail, the more list and the collage list, and restores the
     * last filter. Several steps read fields that earlier steps fill.
     */
    public void initCameraViews() {


        View.inflate(cameraActivity, R.layout.view_mode_camera_top,topBar);
        View.inflate(cameraActivity, R.layout.view_mode_top_camera_more_list,moreListLayout);
        shutterButton.setOnClickListener(mainClickListener);
        galleryButton = (RotateImageView) galleryLayout.findViewById(R.id.ctphoto);
        galleryButton.setOnClickListener(mainClickListener);
        galleryLayout.findViewById(R.id.ctphoto_rl).setVisibility(View.VISIBLE);
        collageButton = (RotateImageView) collageLayout.findViewById(R.id.camera_btn_collage);
        collageButton.setOnClickListener(mainClickListener);
        collageLayout.findViewById(R.id.collage_rl).setVisibility(View.VISIBLE);

        homeButton = (RotateImageView) topBar.findViewById(R.id.camera_btn_home);
        shopButton = (RotateImageView) topBar.findViewById(R.id.camera_btn_shop);
        topBar.findViewById(R.id.camera_btn_shop_rl).setVisibility(View.GONE);
        topBar.findViewById(R.id.tag_new_btn_shop).setVisibility(View.GONE);
        topBar.findViewById(R.id.camera_btn_home_rl).setVisibility(View.VISIBLE);
        // Home simply finishes the activity.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraActivity.finish();


            }
        });
        // When the activity was started from an intent, shop and home are hidden, and the collage
        // entry too if hideCollageEntry is set.
        if(cameraActivity.startedFromIntent){
            shopButton.setVisibility(View.INVISIBLE);
            topBar.findViewById(R.id.camera_btn_home_rl).setVisibility(View.GONE);
            topBar.findViewById(R.id.camera_btn_shop_rl).setVisibility(View.GONE);
            if(cameraActivity.hideCollageEntry) collageLayout.findViewById(R.id.collage_rl).setVisibility(View.GONE);
        }
        if (!app.isNewTagShown("shop_AAA_new")){
        }


        flashButton = (RotateImageView) topBar.findViewById(R.id.camera_btn_flash);
        // Camera 0 uses the flash icons, forced to index 0 when the device has no flash. Any other
        // camera uses the fill light icons at the current index.
        flashButton
                .setImageResource((cameraActivity.cameraId == 0)?flashIcons[app.flashSupported?
                        cameraActivity.flashModeIndex :
                        0]:fillLightIcons[cameraActivity.flashModeIndex]);
        flashButton.setOnClickListener(mainClickListener);

        switchButton = (RotateImageView) topBar.findViewById(R.id.camera_btn_switch);
        switchButton.setOnClickListener(mainClickListener);
        // With one camera there is nothing to switch to. enableButtons and applyTheme repeat this
        // check.
        if (Camera.getNumberOfCameras() < 2) {
            switchButton.setEnabled(false);
        }

        moreButton = (RotateImageView) topBar.findViewById(R.id.camera_more_image);
        moreButton.setOnClickListener(mainClickListener);
        if (!app.hasMoreNewPoint()){
            topBar.findViewById(R.id.camera_top_more_new_point).setVisibility(View.INVISIBLE);
        }
        // When started from an intent, no thumbnailController is made, so updateThumbnail does
        // nothing.
        if (cameraActivity.startedFromIntent) {
            galleryButton.setEnabled(false);
            galleryLayout.findViewById(R.id.ctphoto_rl).setVisibility(View.GONE);
        }else {
            thumbnailController = new ThumbnailController(cameraActivity.getResources(),galleryButton,cameraActivity.thumbnailLoader);
            thumbnailController.attach(galleryButton);
        }


        // initMoreList must run before rotateAllViews and the click handlers use moreItemViews,
        // blurButton and vignetteButton.
        applyDelaySetting();
        initMoreList();

        // Built before the storage listener is added and before the filter restore, so later
        // collage callbacks find listController and recyclerView in place.
        initCollageList();

        CollageStorage.getInstance(app.context).addListener(this);

        // Restores the last filter group index from cameraSettings, with position 1.
        selectFilter(cameraSettings.getLastFilterIndex(), 1);

        // The base returns 0, so nothing is posted. A positive position is posted so the selection
        // is applied after the adapter built in initCollageList is in place.
        final int position = getInitialCollagePosition();

        if (position > 0) {
            cameraActivity.handler.post(new Runnable() {
                @Override
                public void run() {
                    listController.setSelectedPosition(position);
                }
            });
        }
    }

    /**
     * A hook for subclasses. A positive result posts setSelectedPosition, which needs
     * initCollageList to have built an adapter, so storage must hold collages.
     */
    protected int getInitialCollagePosition() {
        return 0;
    }

    /**
     * Each single button is null-checked. The two loops are not, so moreItemViews must be filled
     * by initMoreList and beautyLevelButtons by the base before the first rotation.
     */
    public void rotateAllViews(int sourceDegree) {
        if (galleryButton != null) {
            galleryButton.setOrientation(sourceDegree, true);
        }
        if (collageButton != null) {
            collageButton.setOrientation(sourceDegree, true);
        }
        if (shopButton != null) {
            shopButton.setOrientation(sourceDegree, true);
        }
        if (flashButton != null) {
            flashButton.setOrientation(sourceDegree, true);
        }
        if (switchButton != null) {
            switchButton.setOrientation(sourceDegree, true);
        }
        if (moreButton != null) {
            moreButton.setOrientation(sourceDegree, true);
        }
        if (homeButton != null) {
            homeButton.setOrientation(sourceDegree, true);
        }
        if (delayIndicator != null) {
            delayIndicator.setOrientation(sourceDegree, true);
        }
        if (shuffleButton != null) {
            shuffleButton.setOrientation(sourceDegree, true);
        }
        if (filterButton != null) {
            filterButton.setOrientation(sourceDegree, true);
        }
        if (blurButton != null) {
            blurButton.setOrientation(sourceDegree, true);
        }
        if (vignetteButton != null) {
            vignetteButton.setOrientation(sourceDegree, true);
        }
        if (beautyButton != null) {
            beautyButton.setOrientation(sourceDegree, true);
        }

        for (int i = 0; i < moreItemIcons.length; i++) {
            moreItemViews[i].setOrientation(sourceDegree, true);
        }
        for (int i = 0, L = beautyLevelIds.length; i < L; i++) {
            beautyLevelButtons[i].setOrientation(sourceDegree, true);
        }
        if (cameraActivity.delayTimeText != null) {
            cameraActivity.delayTimeText.setOrientation(sourceDegree);
        }

        if (hintView != null) {
            hintView.setRotation(sourceDegree);
        }

        // For a collage with more than one cell the preview stays at 0 while the buttons turn. For
        // example, a four-cell collage at 90 degrees keeps the preview at 0, and a one-cell
        // collage turns it to 90.
        if (filterView != null){
            if (cameraActivity.collageSession != null && cameraActivity.collageSession.getCellCount() > 1){
                filterView.setPreviewRotation(0);
            }else {
                filterView.setPreviewRotation(sourceDegree);
            }
        }
    }

    /**
     * Copies the stored delay seconds into the activity's timer when there is one. The delay
     * item's click handler keeps both in step after that.
     */
    private void applyDelaySetting() {
        if (cameraActivity.delayTimer != null) {
            cameraActivity.delayTimer.setDelay(cameraSettings.getDelaySeconds());
        }
    }

    /**
     * With both a uri and a bitmap the thumbnail is set. If either is null, the placeholder is
     * shown.
     */
    public void updateThumbnail(Uri uri, Bitmap bitmap) {
        if (thumbnailController != null) {
            if (uri != null && bitmap != null) {
                thumbnailController.setThumbnail(uri, bitmap, false);
            } else {
                galleryButton.setImageResource(R.drawable.ct_photo_select);
            }
        }
    }

    /**
     * One listener for the shutter, gallery, collage, flash, switch, more, blur and vignette
     * buttons, chosen by view id. A case that sets eventName is logged at the end. Cases that
     * return early log nothing.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventName = null;
            Handler handler = rootView.getHandler();
            switch (v.getId()) {
                case R.id.camera_btn_flash:
                    closePanels();
                    // The maximum passed is fillLightIcons.length - 1, which is 1, so the index
                    // stays inside flashModes. On camera 1 with a front light, "on" lights the
                    // torch instead of calling setFlashMode.
                    cameraActivity.flashModeIndex = nextIndex(cameraActivity.flashModeIndex,
                            fillLightIcons.length - 1);
                    flashButton
                            .setImageResource(
                                    (cameraActivity.cameraId == 0)?flashIcons[cameraActivity.flashModeIndex]
                                    :fillLightIcons[cameraActivity.flashModeIndex]);
                    if ( (cameraActivity.cameraId == 1) && DeviceFeatures.supportsFrontLight()
                            && (flashModes[cameraActivity.flashModeIndex].equals("on")) ) {
                        cameraActivity.enableTorch();
                    } else {
                        cameraActivity.setFlashMode(flashModes[cameraActivity.flashModeIndex]);
                    }

                    eventName = "camera_click_flash";
                    break;
                case R.id.camera_btn_switch:
                    // A switch is ignored while the delay countdown runs or the activity is busy.
                    // closePanels runs only after the countdown check, but still runs when the
                    // busy check then returns.
                    if (cameraActivity.delayTimer.isCounting())
                        return;
                    closePanels();
                    if (cameraActivity.captureBusy){
                        return;
                    }
                    // The icons are set for the camera being switched to, before switchCamera
                    // runs. Leaving camera 0 shows the fill light icons, enabled. Leaving the
                    // other shows the flash icons, enabled only when the device has flash.
                    if(cameraActivity.cameraId == 0){
                        flashButton
                                .setImageResource(fillLightIcons[cameraActivity.flashModeIndex]);
                        flashButton.setEnabled(true);
                    } else {
                        flashButton
                                .setImageResource(flashIcons[app.flashSupported?
                                        cameraActivity.flashModeIndex : 0]);
                        flashButton.setEnabled(app.flashSupported);
                    }
                    eventName = "camera_click_switchcamera";
                    cameraActivity.switchCamera();
                    break;
                case R.id.camera_btn_shop:
                    // The shop "new" tag is cleared on first use, then the event screen opens with
                    // request code 1.
                    View tag_new_btn_shop = rootView.findViewById(R.id.tag_new_btn_shop);
                    if (tag_new_btn_shop.getVisibility() == View.VISIBLE){
                        tag_new_btn_shop.setVisibility(View.GONE);
                        app.clearNewTag("shop_AAA_new");
                    }
                    Intent intent = new Intent(cameraActivity, EventActivity.class);
                    cameraActivity.startActivityForResult(intent,1);

                    eventName = "camera_click_event";
                    break;
                case R.id.ctblur:
                    // Ignored while the camera is released, switching or capturing. Each accepted
                    // tap restarts the 3000 ms auto-hide of the more list.
                    if (cameraActivity.cameraReleased || isSwitching || cameraActivity.captureBusy) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeCallbacks(autoHideRunnable);
                        handler.postDelayed(autoHideRunnable, 3000);
                    }
                    cameraActivity.filterView.getBlur();
                    // The branch reads the stored state before the toggle below. For example,
                    // stored off gives setBlur(1), the pressed icon and the "open" hint, and then
                    // the store is set to on.
                    if(!EffectPreferences.getInstance(cameraActivity).isBlurOn()){
                        showHint(cameraActivity.getResources().getString(R.string.blur_hint_open), 25);
                        cameraActivity.filterView.setBlur(1);
                        blurButton.setImageResource(R.drawable.blur_pressed);
                    }else{
                        cameraActivity.filterView.setBlur(0);
                        blurButton.setImageResource(R.drawable.blur_selector);
                        showHint(cameraActivity.getResources().getString(R.string.blur_hint_close), 25);
                    }
                    EffectPreferences.getInstance(cameraActivity).setBlurOn(!EffectPreferences.getInstance(cameraActivity).isBlurOn());
                    eventName = "camera_click_blur";
                    break;
                case R.id.ctvignette:
                    if (cameraActivity.cameraReleased || isSwitching || cameraActivity.captureBusy) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeCallbacks(autoHideRunnable);
                        handler.postDelayed(autoHideRunnable, 3000);
                    }
                    cameraActivity.filterView.getVignette();

                    // Same pattern as blur: the stored state decides the branch, and the inverse
                    // is saved afterward.
                    if(!EffectPreferences.getInstance(cameraActivity).isVignetteOn()){
                        showHint(cameraActivity.getResources().getString(R.string.vignette_hint_open), 25);
                        cameraActivity.filterView.setVignette(1);
                        vignetteButton.setImageResource(R.drawable.vignette_pressed);
                    }else{
                        showHint(cameraActivity.getResources().getString(R.string.vignette_hint_close), 25);
                        cameraActivity.filterView.setVignette(0);
                        vignetteButton.setImageResource(R.drawable.shade_corner_selector);
                    }
                    EffectPreferences.getInstance(cameraActivity).setVignetteOn(!EffectPreferences.getInstance(cameraActivity).isVignetteOn());
                    eventName = "camera_click_vignette";
                    break;
                case R.id.takePic:
                    if (cameraActivity.captureBusy) {
                        return;
                    }
                    // Panels close, the filter bar hides and the shutter icon resets first.
                    // takePicture is posted to the view's handler so it runs after this click
                    // returns. Without a handler no picture is taken, but the event is still not
                    // logged.
                    closePanels();
                    setFilterBarVisible(false);
                    setShutterPressed(false);
                    if (cameraActivity.isFastSelfieMode()) {
                        StatEvents.onEvent(cameraActivity,"camera_click_capture_part2","fastSelfie","on");
                    }else {
                        StatEvents.onEvent(cameraActivity,"camera_click_capture_part2","fastSelfie","off");
                    }
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cameraActivity.takePicture();
                            }
                        });
                    }
                    break;
                case R.id.camera_more_image:
                    // Toggles the list, and any use clears the more button's new point and its
                    // flag.
                    if (topMoreList.getVisibility() == View.VISIBLE) {
                        hideMoreList();
                    } else {
                        showMoreList();
                    }
                    topBar.findViewById(R.id.camera_top_more_new_point).setVisibility(View.INVISIBLE);
                    app.setFlag("camera_top_more", false);
                    eventName = "camera_click_more";
                    break;
                case R.id.ctphoto:
                    closePanels();
                    openGallery();
                    eventName = "camera_click_gallery";
                    break;
                case R.id.camera_btn_collage:
                    // A visible picker closes through showPanel(0). Otherwise panel 3 opens, the
                    // button is marked selected and the collage "new" tag is cleared.
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showPanel(3);
                        collageButton.setSelected(true);
                        final View collageNew = rootView.findViewById(R.id.tag_new_btn_collage);
                        if (collageNew.getVisibility() == View.VISIBLE){
                            collageNew.setVisibility(View.GONE);
                            app.clearNewTag("collage_new");
                        }
                    }
                    eventName = "camera_click_collage";
                    break;
            }
            if(eventName != null)
                Analytics.logEvent(app.context, eventName);
        }
    };

    /**
     * When true, setZoom switches the top bar theme by zoom level.
     */
    public boolean autoAdjustEnabled = false;

    /**
     * Finds the picker views and builds its adapter from storage, reading the stored index and the
     * current collage. onCollageChanged calls it again, and each call replaces listController with
     * a new adapter.
     */
    protected void initCollageList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.collage_recyclerView_view);
        collageIndicator = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        if (app.isNewTagShown("collage_new")) {
        }
        List<CollageSession> collages = CollageStorage.getInstance(app.context).getCollages();
        if (collages.size() != 0) {
            // The stored index is clamped first, for example 7 with 5 collages gives 4. A path
            // match on collageSession then overrides it. With an empty list no adapter is built
            // and listController keeps its earlier value.
            int selected = preferences.getLastCollageIndex();
            if (selected < 0) {
                selected = 0;
            } else if (selected >= collages.size()) {
                selected = collages.size() - 1;
            }
            if (cameraActivity.collageSession != null) {
                for (int i = 0; i < collages.size(); i++) {
                    if (collages.get(i).getPath().equals(cameraActivity.collageSession.getPath())) {
                        selected = i;
                        break;
                    }
                }
            }
            // collageSession is reassigned to the list's own instance, so later contains and
            // indexOf checks find it.
            cameraActivity.collageSession = collages.get(selected);
            final int initialPosition = selected;
            listController = new CollageListAdapter(cameraActivity, collages, selected,
                    new CollageListItemView.OnItemClickListener() {
                        @Override
                        public void onItemSelected(CollageSession item) {
                            cameraActivity.collageIndex = 0;
                            cameraActivity.isRetake = false;
                            selectCollage(item);
                        }

                        @Override
                        public void onLockedItemClicked(CollageSession item) {
                            selectedCollage = item;
                            switch (item.getLockType()) {
                                case 1:
                                    showShareDialog(cameraActivity,
                                            R.string.share_to_unlock_collage_hint, initialPosition);
                                    HashMap<String, String> infoMap = new HashMap<String, String>();
                                    infoMap.put("event_name", "click locked collage");
                                    Analytics.logEvent(app.context, "share_to_unlock_collage", infoMap);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            // A horizontal list, laid out in reverse for right-to-left locales.
            LinearLayoutManager layoutManager = new LinearLayoutManager(cameraActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setReverseLayout(CommonUtil.isRtl());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(listController);
            // The first three positions are shown without scrolling, so only index 3 and above
            // scrolls. restoreCollageSelection uses the same threshold.
            if (selected >= 3) {
                recyclerView.scrollToPosition(selected);
            }
        }
    }

    /** Hides the hint, the strength bars and the more list. */
    public void hideOverlays() {
        progressLayout.setVisibility(View.GONE);
        leftStrengthBar.setVisibility(View.GONE);
        rightStrengthBar.setVisibility(View.GONE);
        hideMoreList();
    }

    /**
     * zoomRatio keeps the value, and the preview gets it as a float. With auto adjust on, 0.87 and
     * above gives the default theme and below gives the white theme: 0.9 calls applyTheme(false)
     * and 0.5 calls applyTheme(true).
     */
    public void setZoom(double zoom) {
        zoomRatio = zoom;
        cameraActivity.isometricPreview.setZoom((float) zoom);
        if (autoAdjustEnabled) {
            if (zoom >= 0.87) {
                applyTheme(false);
            } else {
                applyTheme(true);
            }
        }
    }

    @Override
    protected void hideAllPanels() {
        super.hideAllPanels();
        recyclerView.setVisibility(View.GONE);
        collageButton.setSelected(false);
        hideMoreList();
    }

    @Override
    public int selectFilter(int groupIndex, int position) {
        return super.selectFilter(groupIndex, position);
    }

    @Override
    public void releaseResources() {
        // Drops any pending message with the id that onSwitchDone schedules, and unregisters from
        // storage so it no longer calls back.
        super.releaseResources();
        cameraActivity.handler.removeMessages(32770);
        CollageStorage.getInstance(app.context).removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same pending message is dropped on pause.
        cameraActivity.handler.removeMessages(32770);
    }

    @Override
    public void initFilterList() {
        super.initFilterList();
    }

    /**
     * Binds the list, its show and hide animations and the auto-hide runnable, then sets up the
     * three items and the blur and vignette buttons. It must run after the base has set
     * delayIndicator and filterView.
     */
    private void initMoreList() {
        topMoreList = (TopMoreListView) moreListLayout.findViewById(R.id.bottom_more_list);
        // A tap on the list itself hides it at once.
        topMoreList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoHideRunnable.run();
            }
        });

        moreListShowAnim = AnimationUtils.loadAnimation(app.context,
                R.anim.camera_more_list_show);
        moreListHideAnim = AnimationUtils.loadAnimation(app.context,R.anim.camera_more_list_hide);
        moreListHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                moreListAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the hide animation ends, so isPanelShowing stays true
                // while the list slides out.
                topMoreList.setVisibility(View.GONE);
                moreListAnimating = false;
            }
        });

        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                // Animates only a visible list, so extra posted runs do nothing.
                if (topMoreList.getVisibility() == View.VISIBLE) {
                    topMoreList.startAnimation(moreListHideAnim);
                }
            }
        };


        // Must run before the loop, because it rewrites the first two moreItemIcons entries that
        // the loop applies.
        initMoreIcons();
        for (int i = 0; i < moreItemIcons.length; i++) {
            moreItemViews[i] = (RotateImageView) topMoreList.findViewById(moreItemIds[i]);
            moreItemViews[i].setImageResource(moreItemIcons[i]);
            final int position = i;
            moreItemViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Items are ignored while busy. Each accepted tap restarts the 3000 ms
                    // auto-hide.
                    if (cameraActivity.cameraReleased
                            || isSwitching
                            || cameraActivity.captureBusy) {
                        return;
                    }
                    Handler handler = rootView.getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(autoHideRunnable);
                        handler.postDelayed(autoHideRunnable, 3000);
                    }
                    String eventName = null;
                    switch (position) {
                        case 0:
                            // iconIndex comes from the state before the toggle: on gives 0, the
                            // normal icon, and off gives 1, the pressed icon. flashModes[1] is
                            // "on", so the "open" hint shows exactly when touch capture is being
                            // turned on.
                            int iconIndex = cameraSettings.isTouchCaptureOn() ? 0 : 1;
                            moreItemViews[position]
                                    .setImageResource(touchScreenIcons[iconIndex]);
                            cameraSettings.setTouchCaptureOn(!cameraSettings.isTouchCaptureOn());
                            if (flashModes[iconIndex].equals("on")) {
                                showHint(cameraActivity.getResources().getString(
                                        R.string.touch_screen_hint_open), 20);
                            } else {
                                showHint(cameraActivity.getResources()
                                        .getString(R.string.touch_screen_hint_close),
                                        20);
                            }
                            eventName = "camera_click_touchscreen";
                            break;
                        case 1:
                            // The next index comes from the current delay index with a maximum of
                            // 3. The item icon, the capture indicator, the stored seconds and the
                            // live timer are all updated from it. The seconds are shown as a hint
                            // when above zero.
                            int timeIndex = nextIndex(
                                    getDelayIndex(),
                                    delayTimeIcons.length - 1);
                            moreItemViews[position]
                                    .setImageResource(delayTimeIcons[timeIndex]);
                            delayIndicator
                                    .setImageResource(delayCaptureIcons[timeIndex]);
                            cameraSettings.setDelaySeconds(delaySeconds[timeIndex]);
                            if (cameraActivity.delayTimer != null) {
                                cameraActivity.delayTimer
                                        .setDelay(delaySeconds[timeIndex]);
                            }
                            if (delaySeconds[timeIndex] > 0) {
                                showHint(delaySeconds[timeIndex] + "", 50);
                            }
                            eventName = "camera_click_delaytime";
                            break;
                        case 2:
                            // Opens settings with request code 5.
                            Intent intent = new Intent(cameraActivity,
                                    SettingActivity.class);
                            cameraActivity.startActivityForResult(intent,
                                    5);
                            eventName = "camera_click_setting";
                            break;
                    }
                    if(eventName != null)
                        Analytics.logEvent(app.context, eventName);
                }
            });
        }
        // Both buttons use mainClickListener. A stored "on" state restores the pressed icon and
        // turns the effect on in filterView, while "off" keeps the layout's icon.
        blurButton = (RotateImageView) topMoreList.findViewById(R.id.ctblur);
        blurButton.setOnClickListener(mainClickListener);
        if(EffectPreferences.getInstance(cameraActivity).isBlurOn()){
            blurButton.setImageResource(R.drawable.blur_pressed);
            cameraActivity.filterView.setBlur(1);
        }
        vignetteButton = (RotateImageView) topMoreList.findViewById(R.id.ctvignette);
        vignetteButton.setOnClickListener(mainClickListener);
        if(EffectPreferences.getInstance(cameraActivity).isVignetteOn()){
            vignetteButton.setImageResource(R.drawable.vignette_pressed);
            cameraActivity.filterView.setVignette(1);
        }

    }

    /**
     * Changes moreItemIcons in place: touch capture shows the pressed icon when on, and the delay
     * item and indicator show the stored delay. For example, 10 seconds gives index 3.
     */
    private void initMoreIcons() {
        if (cameraSettings.isTouchCaptureOn()) {
            moreItemIcons[0] = R.drawable.touch_screen_pressed;
        }
        moreItemIcons[1] = delayTimeIcons[getDelayIndex()];
        delayIndicator.setImageResource(delayCaptureIcons[getDelayIndex()]);
    }

    /**
     * Other panels close through showPanel(0) before the list appears. Old callbacks are removed
     * first, so only one hide is pending, 3000 ms later.
     */
    private void showMoreList() {
        if (topMoreList.getVisibility() != View.VISIBLE) {
            showPanel(0);
            topMoreList.setVisibility(View.VISIBLE);
            topMoreList.startAnimation(moreListShowAnim);
            Handler handler = rootView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(autoHideRunnable);
                handler.postDelayed(autoHideRunnable, 3000);
            }
        }
    }

    private void hideMoreList() {
        // Does nothing while the hide animation runs or the list is hidden. The hide is posted
        // instead of run, and without a handler the list stays shown.
        if (topMoreList.getVisibility() == View.VISIBLE && !moreListAnimating) {
            Handler handler = rootView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(autoHideRunnable);
                handler.post(autoHideRunnable);
            }
        }
    }

    /** Maps the stored delay in seconds to its index in the delay arrays. */
    private int getDelayIndex() {
        // 0 passes through as index 0. 3, 5 and 10 map to 1, 2 and 3.
        int setting = cameraSettings.getDelaySeconds();
        switch (setting) {
            case 3:
                setting = 1;
                break;
            case 5:
                setting = 2;
                break;
            case 10:
                setting = 3;
                break;
            default:
                break;
        }
        return setting;
    }
    @Override
    public void enableButtons() {
        // Flash is enabled when the device has flash or camera 1 is active. Camera 0 without flash
        // shows the disabled flash icon. The switch button follows the camera count.
        super.enableButtons();
        homeButton.setEnabled(true);
        moreButton.setEnabled(true);
        galleryButton.setEnabled(true);
        flashButton.setEnabled(app.flashSupported || cameraActivity.cameraId == 1);
        if(!app.flashSupported && cameraActivity.cameraId == 0)
        {
            flashButton.setImageResource(R.drawable.flash_close_disable);
        }
        else
        {
            flashButton
                    .setImageResource((cameraActivity.cameraId == 0)?flashIcons[cameraActivity.flashModeIndex]
                            :fillLightIcons[cameraActivity.flashModeIndex]);
        }
        if (Camera.getNumberOfCameras() < 2) {
            switchButton.setEnabled(false);
            switchButton.setImageResource(R.drawable.camera_switch_disable);
        } else {
            switchButton.setEnabled(true);
            switchButton.setImageResource(switchIcons[0]);
        }
    }

    @Override
    public void disableButtons() {
        // Beyond the base buttons, this disables the top bar and gallery controls. enableButtons
        // turns them back on.
        super.disableButtons();
        flashButton.setEnabled(false);
        switchButton.setEnabled(false);
        galleryButton.setEnabled(false);
        moreButton.setEnabled(false);
        homeButton.setEnabled(false);
    }
    @Override
    public void resetFilterButton() {
        hideMoreList();
        showPanel(0);
    }

    @Override
    public boolean isPanelShowing() {
        return topMoreList.getVisibility() == View.VISIBLE
                || recyclerView.getVisibility() == View.VISIBLE
                || super.isPanelShowing();
    }

    /**
     * Hides every panel and brings back the shuffle button.
     */
    public void closePanels() {
        hideAllPanels();

        shuffleButton.setVisibility(View.VISIBLE);
    }

    protected void openGallery() {
        // Opens the gallery with request code 11 and two extras.
        Intent gallery = new Intent(cameraActivity, GalleryActivity.class);
        gallery.putExtra("enter_edit", "gallery");
        gallery.putExtra("shareActivityCallFromGallery", 1);
        cameraActivity.startActivityForResult(gallery,11);
    }

    /**
     * Reads the current theme's arrays, so applyTheme calls it after rewriting them. Camera 0
     * without flash gets the disabled icon.
     */
    public void updateFlashIcon() {
            flashButton
            .setImageResource(
                (cameraActivity.cameraId == 0)?
                (app.flashSupported?flashIcons[cameraActivity.flashModeIndex]:R.drawable.flash_close_disable)
                :fillLightIcons[cameraActivity.flashModeIndex]);
    }

    @Override
    public void selectDefaultFilter() {
        // After the base reset, the picker selects the collage index stored in CameraHelper and
        // scrolls to the stored last index plus one. listController must already exist.
        super.selectDefaultFilter();
        int lastindex = CameraHelper.getInstance(cameraActivity.getApplication()).getCollageIndex();
        listController.setSelectedPosition(lastindex);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(preferences.getLastCollageIndex() + 1);
        }
    }

    /**
     * The item must be non-null, since getIndicator is called on it before the null check below.
     * Every lookup uses collageIndex, so callers reset it to 0 first when a new collage should
     * start from its first cell.
     */
    protected void selectCollage(CollageSession item) {
        // The indicator is read for the current cell, then prepare runs before the emoji, cover
        // and label are read from the session for the same collageIndex.
        cameraActivity.collageSession = item;
        collageIndicator.setImageBitmap(cameraActivity.collageSession.getIndicator(cameraActivity.collageIndex));

        cameraActivity.collageSession.prepare();
        cameraActivity.isometricPreview.setEmoji(cameraActivity.collageSession.getEmoji(cameraActivity.collageIndex));
        cameraActivity.isometricPreview.setCover(cameraActivity.collageSession.getCover(cameraActivity.collageIndex));
        setCollageLabel(cameraActivity.collageSession.getLabel(cameraActivity.collageIndex));
        if (item != null) {
            // HD is decided from the collage's ratio. Everything below runs only when that state
            // flips.
            boolean hd = CommonUtil.isHdRatio((float) item.getRatio());
            if (isHdCollage != hd) {
                isHdCollage = hd;
                cameraActivity.ratioTransformView.setVisibility(View.VISIBLE);
                ((FilterSurface) cameraActivity.filterView).setOnSwitchDoneListener(new FilterSurface.OnSwitchDoneListener() {
                    @Override
                    public void onSwitchDone() {
                        cameraActivity.handler
                                .removeMessages(32770);
                        cameraActivity.handler.sendEmptyMessageDelayed(
                                32770, 500);
                    }
                });
                ((FilterSurface) cameraActivity.filterView).setHdMode(hd);

                collageButton
                        .setImageResource(hd ? R.drawable.collage_hd_selector
                                : R.drawable.collage_selector);
                filterButton
                        .setImageResource(hd ? R.drawable.camera_filter_btn_hd_selector
                                : R.drawable.camera_filter_btn_selector);
                // The beauty icon set follows HD mode, and the button shows the current
                // beautyLevel from it.
                beautyIcons = hd ? beautyLevelHdIcons : beautyLevelIcons;
                beautyButton
                        .setImageResource(beautyIcons[beautyLevel]);
                // In HD mode the panel backgrounds are cleared to color 0, which is transparent.
                // Otherwise they get the fixed color. The picker's background is cleared only in
                // HD mode and is not restored here.
                beautyLevelLayout
                        .setBackgroundColor(hd ? 0 : Color
                                .parseColor("#B3ffffff"));
                filterPanel
                        .setBackgroundColor(hd ? 0 : Color
                                .parseColor("#B3ffffff"));
                if (hd) {
                    recyclerView.setBackgroundColor(0);
                }
            }

        }

        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("collage_path", cameraActivity.collageSession.getPath());
        infoMap.put("water_mark", app.getWatermark() + "");
        infoMap.put("cell_count", cameraActivity.collageSession.getCellCount() + "");
        Analytics.logEvent(app.context, "camera_select_collage", infoMap);
        String collagePath = cameraActivity.collageSession.getPath();
        if (collagePath != null) {
            // Only three collage paths map to a ratio name. Any other path sends no usage event.
            String ratio = null;
            if (collagePath.equals("collage/1_1_1_1"))
                ratio = "1x1";
            else if(collagePath.equals("collage/4_3_1_1"))
                ratio = "4x3";
            else if(collagePath.equals("collage/16_9_1_1"))
                ratio = "16x9";

            if (ratio != null) {
                UsageEvents.onEvent(cameraActivity.getApplicationContext(),"preview_ratio_use","rateo_name",ratio);
            }
        }


        // indexOf can return a value outside the list for an item that storage does not hold. The
        // readers in initCollageList and restoreCollageSelection clamp it: below 0 becomes 0, past the end becomes
        // the last index. Any exception is swallowed so that selecting a collage never fails on
        // this bookkeeping.
        try { //record the recent select collage
            preferences.setLastCollageIndex(
                    CollageStorage.getInstance(cameraActivity.getApplication()).indexOf(item));
        } catch (Exception e) {
        }
    }

    public void selectEmojiFilter() {
        // Selects the collage with this exact name in the current adapter. listController must be
        // built.
        listController.selectByName("1_1_2_2 _emoji");
    }

    @Override
    public void onCollageChanged() {
        initCollageList();
    }

    public void layoutBottomList(int rlMarginBottom, int shuffleButtonHeight, int padding) {
        // The bottom list's margin changes only for a nonzero value under 111 dp in pixels. The
        // shuffle offset below always uses rlMarginBottom. For example, padding 300, margin 200
        // and height 60 give a topMargin of 40.
        if (DensityHelper.dpToPx(cameraActivity, 111.0F) > rlMarginBottom && rlMarginBottom != 0) {
            RelativeLayout bottomRL = (RelativeLayout) rootView.findViewById(R.id.bottom_list_rl);
            RelativeLayout.LayoutParams bottomRLParams = (RelativeLayout.LayoutParams) bottomRL.getLayoutParams();
            bottomRLParams.bottomMargin = rlMarginBottom;
            bottomRL.setLayoutParams(bottomRLParams);
        }

        RelativeLayout.LayoutParams shuffleButtonLayoutParams = (RelativeLayout.LayoutParams) shuffleButtonLayout.getLayoutParams();
        shuffleButtonLayoutParams.height = shuffleButtonHeight;
        shuffleButtonLayoutParams.topMargin = padding - (rlMarginBottom + shuffleButtonHeight);
        shuffleButtonLayout.setLayoutParams(shuffleButtonLayoutParams);
    }

    public void setAutoAdjust(boolean autoAdjust) {
        // Applies the theme at once: white when enabled, default when disabled. The collage label
        // is refreshed only when enabling.
        autoAdjustEnabled = autoAdjust;
        applyTheme(autoAdjustEnabled);
        if (autoAdjustEnabled) {
            setCollageLabel(cameraActivity.collageSession.getLabel(cameraActivity.collageIndex));
        }
    }

    /**
     * Switches the top bar icons between the white and the default set.
     */
    protected void applyTheme(boolean whiteTheme) {
        // Arrays are overwritten in place rather than replaced. The flash click, switch handling,
        // enableButtons and updateFlashIcon read them later and so pick up the theme. The switch
        // button is disabled with fewer than two cameras but is not re-enabled here.
        if (whiteTheme) {
            fillLightIcons[0] = R.drawable.fill_light_off_white_selecor;
            fillLightIcons[1] = R.drawable.fill_light_on_pressed;
            flashIcons[0] = R.drawable.flash_close_white_selecor;
            flashIcons[1] = R.drawable.flash_open_pressed;
            moreIcons[0] = R.drawable.camera_more_white_selector;
            moreIcons[1] = R.drawable.camera_more_pressed;
            eventIcons[0] = R.drawable.event_icon_white_selector;
            switchIcons[0] = R.drawable.camera_switch_white_selector;
            homeIcons[0] = R.drawable.ic_home_white_selector;
            topBar.setBackgroundResource(R.drawable.camera_top_white_background);
        } else {
            fillLightIcons[0] = R.drawable.fill_light_off_selecor;
            fillLightIcons[1] = R.drawable.fill_light_on_pressed;
            flashIcons[0] = R.drawable.flash_close_selecor;
            flashIcons[1] = R.drawable.flash_open_pressed;
            moreIcons[0] = R.drawable.camera_more_selector;
            moreIcons[1] = R.drawable.camera_more_pressed;
            eventIcons[0] = R.drawable.event_icon_selecor;
            switchIcons[0] = R.drawable.camera_switch_selector;
            homeIcons[0] = R.drawable.ic_home_selector;
            topBar.setBackgroundResource(0);
        }
        moreButton.setImageResource(moreIcons[0]);
        updateFlashIcon();
        if (Camera.getNumberOfCameras() < 2) {
            switchButton.setEnabled(false);
            switchButton.setImageResource(R.drawable.camera_switch_disable);
        } else {
            switchButton.setImageResource(switchIcons[0]);
        }
        homeButton.setImageResource(homeIcons[0]);
    }

    public void setShutterPressed(boolean pressed) {
        // Changes the shutter icon only in fast selfie mode and does nothing otherwise.
        if (cameraActivity.isFastSelfieMode())
        shutterButton
                .setImageResource(pressed ? R.drawable.paizhao_select : R.drawable.paizhao_pressed);
    }
}
