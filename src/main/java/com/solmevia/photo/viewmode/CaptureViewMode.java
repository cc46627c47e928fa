/*
 * Runs the capture screen's controls: the beauty level buttons, the filter list with its shuffle
 * and selection logic, a hint and strength-bar overlay that hides itself, save tips, and
 * share-to-unlock dialogs. The constructor calls initViews, which inflates the layouts, wires the
 * listeners, builds the filter adapter and restores the saved beauty level. showPanel and
 * hideAllPanels keep one toolbar panel open at a time, with the shuffle bar as the resting state.
 * A share records an unlock in shareState through saveUnlockState; onPause keeps that value and
 * onResume applies it and resets it. Hints and strength bars fade out one second after their last
 * update through runnables posted to the handler.
 */
package com.solmevia.photo.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.stats.Analytics;
import com.melnetor.tracking.SessionTracker;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.util.AppInitHelper;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.RotateImageTextView;
import com.solmevia.photo.camera.RotateImageView;
import com.solmevia.photo.camera.display.FilterStrengthBar;
import com.solmevia.photo.helper.CameraHelper;
import com.ufotosoft.share.module.platform.MessengerShareSender;
import com.ufotosoft.share.module.platform.TwitterShareManager;
import com.ufotosoft.share.module.platform.WeChatShareManager;
import com.ufotosoft.share.social.AppInstallChecker;
import com.ufotosoft.share.social.ShareToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ViewModeBase and uses its rootView, its left, right and bottom layouts, cameraState,
 * config, captureButton and secondaryPanel; initViews reads the layouts and rootView, so they have
 * to be ready when the constructor calls it.
 */
public class CaptureViewMode extends ViewModeBase {
    public RotateImageView blurButton;
    public RotateImageView vignetteButton;

    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;
    protected Animation pushInLongAnim = null;
    protected Animation pushOutLongAnim = null;

    /**
     * The beauty arrays share one level index from 0 to 4: button ids, normal and pressed button
     * icons, and toolbar icons in standard and HD sets. The loops take their bounds from
     * beautyLevelIds and beautifyPressedIcons, so all of these arrays must keep the same length.
     */
    protected int[] beautyLevelIds = {R.id.beauty_level_one, R.id.beauty_level_two,
            R.id.beauty_level_three, R.id.beauty_level_four,
            R.id.beauty_level_five};
    protected int[] beautifyNormalIcons = {R.drawable.beautify_level_1_normal,
            R.drawable.beautify_level_2_normal, R.drawable.beautify_level_3_normal,
            R.drawable.beautify_level_4_normal, R.drawable.beautify_level_5_normal};
    protected int[] beautifyPressedIcons = {R.drawable.beautify_level_1_pressed,
            R.drawable.beautify_level_2_pressed, R.drawable.beautify_level_3_pressed,
            R.drawable.beautify_level_4_pressed, R.drawable.beautify_level_5_pressed};
    protected int[] beautyLevelIcons = {R.drawable.ic_beauty_level_0_selector,
            R.drawable.ic_beauty_level_1_selector,
            R.drawable.ic_beauty_level_2_selector,
            R.drawable.ic_beauty_level_3_selector,
            R.drawable.ic_beauty_level_4_selector};
    protected int[] beautyLevelHdIcons = {R.drawable.ic_beauty_level_hd_0_selector,
            R.drawable.ic_beauty_level_hd_1_selector,
            R.drawable.ic_beauty_level_hd_2_selector,
            R.drawable.ic_beauty_level_hd_3_selector,
            R.drawable.ic_beauty_level_hd_4_selector};
    /**
     * The set read whenever beautyButton's icon follows the level; it starts as beautyLevelIcons.
     */
    protected int[] beautyIcons = beautyLevelIcons;

    public RotateImageView beautyButton;
    public RotateImageView filterButton;
    public RotateImageView shuffleButton;
    protected RotateImageView[] beautyLevelButtons = new RotateImageView[beautyLevelIds.length];
    protected ListController listController;
    protected CameraHelper thumbnailController;
    protected LinearLayout beautyLevelLayout;
    protected Runnable hideHintRunnable;
    protected Runnable hideStrengthBarRunnable;
    protected RotateImageTextView hintView;
    protected ImageView previewImage;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the beauty icon
     * updates posted to it run on that thread, which has to be the UI thread for the view calls.
     */
    protected Handler handler = new Handler();
    protected RelativeLayout progressLayout;
    private RelativeLayout saveTipsLayout;
    private Runnable hideSaveTipsRunnable;
    protected FilterView filterView;
    protected FilterListView filterList;
    public View filterPanel;
    protected FilterListItemView selectedFilterItem = null;
    /**
     * Current beauty level from 0 to 4; it indexes beautyIcons and is saved to config when a level
     * button is tapped.
     */
    protected int beautyLevel = 2;
    public FilterAdapter filterAdapter;
    public RecyclerView recyclerView;
    public TopMoreListView topMoreList;
    /**
     * True until the first call to selectFilter or switchFilter, which then shows no hint.
     */
    private boolean firstSelection = true;
    private Dialog shareDialog;
    /**
     * 1 from a recorded share until onResume applies it or the connecting dialog is closed,
     * otherwise 0.
     */
    protected int shareState = 0;
    /**
     * What a share unlocks: 0 for nothing, 1 for hints other than the filter hint, 2 for a filter.
     */
    protected int shareUnlockType = 0;
    private Dialog facebookDialog;
    /**
     * Filter position saved by showShareDialog and selected by onResume after a type 2 unlock.
     */
    private int pendingPosition = 0;
    private int filterMode;
    protected FilterStrengthBar leftStrengthBar = null;
    protected FilterStrengthBar rightStrengthBar = null;
    public SessionTracker sessionTracker = new SessionTracker();
    /**
     * Handles the shuffle, beauty and filter toolbar buttons: each case updates the panels and
     * sets an analytics event name, then the shared tail sends that event and reports the session.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String event = null;
            switch (view.getId()) {
                // The random index is passed with direction 1, so if it lands on a locked filter,
                // selectFilter moves forward to the next unlocked one. If the filter panel is
                // open, it is swapped back for the shuffle bar.
                case R.id.ctshuffle: {
                    int index = filterAdapter.getRandomIndex();
                    selectFilter(index, 1);
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    }
                    sessionTracker.record();
                    event = "camera_click_shuffle";
                    break;
                }
                // Toggles the beauty panel. When it is open, showPanel(0) returns to the shuffle
                // bar; otherwise the hint shows the level text with the number appended, for
                // example "3" at level 3, and the button takes that level's icon in its selected
                // state.
                case R.id.ctpercent:
                    if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
                        showPanel(1);
                        beautyButton.setImageResource(beautyIcons[beautyLevel]);
                        beautyButton.setSelected(true);
                    }
                    event = "camera_click_beautify";
                    break;
                // Opening the filter panel while the new-filter tag is showing hides the tag,
                // marks "filter_new" as seen in cameraState and scrolls to the new filter.
                case R.id.ctfilter:
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showPanel(2);
                        filterButton.setSelected(true);
                        View newTag = rootView.findViewById(R.id.tag_new_btn_filter);
                        if (newTag.getVisibility() == View.VISIBLE) {
                            newTag.setVisibility(View.GONE);
                            cameraState.markTagSeen("filter_new");
                            scrollToNewFilter();
                        }
                    }
                    event = "camera_click_filter";
                    break;
                default:
                    break;
            }
            // Ids without a case leave event null, so no analytics event is sent for them.
            if (event != null) {
                Analytics.onEvent(cameraState.context, event);
            }
            // Shuffle clicks only record into sessionTracker; every other click reports it with
            // the application context.
            if (view.getId() != R.id.ctshuffle) {
                sessionTracker.report(activity.getApplicationContext());
            }
        }
    };
    /**
     * Set by disableButtons and cleared by enableButtons.
     */
    protected boolean interactionLocked;

    /**
     * filterMode and filterView are stored before initViews, because initFilterList hands
     * filterMode to the adapter and the beauty listeners call filterView.
     */
    public CaptureViewMode(Activity activity, FilterView view, int filterMode) {
        super(activity);
        this.filterMode = filterMode;
        filterView = view;
        this.activity = activity;
        initViews();
    }

    protected void initViews() {
        // The three layouts are inflated into the base containers first, since every findViewById
        // below depends on their views.
        View.inflate(activity, R.layout.view_mode_capture_left_btn, leftLayout);
        View.inflate(activity, R.layout.view_mode_capture_right_btn, rightLayout);
        View.inflate(activity, R.layout.view_mode_capture_bottom_list, bottomLayout);

        // The shuffle button is looked up in bottomLayout; the other buttons are looked up in
        // rootView.
        shuffleButton = (RotateImageView) bottomLayout.findViewById(R.id.ctshuffle);
        shuffleButton.setOnClickListener(toolbarClickListener);

        filterButton = (RotateImageView) rootView.findViewById(R.id.ctfilter);
        filterButton.setOnClickListener(toolbarClickListener);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        hintView = (RotateImageTextView) rootView.findViewById(R.id.add_hint_view);
        // Init hide hint animation
        hideHintRunnable = new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);

                Animation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);
                progressLayout.setAnimation(animationSet);
                animationSet.startNow();
            }
        };

        beautyLevelLayout = (LinearLayout) rootView.findViewById(R.id.beauty_level_ll);
        beautyButton = (RotateImageView) rootView.findViewById(R.id.ctpercent);
        beautyButton.setOnClickListener(toolbarClickListener);
        // Each level button gets a listener that captures its own index, through the final copy,
        // because the anonymous class cannot capture the changing loop variable.
        for (int i = 0; i < beautyLevelIds.length; i++) {
            beautyLevelButtons[i] = (RotateImageView) rootView.findViewById(beautyLevelIds[i]);
            final int index = i;
            beautyLevelButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter strength, the level field and the config write run inside the
                    // runnable given to AppInitHelper.execute, and the icon and hint changes go
                    // through the handler.
                    AppInitHelper.execute(activity, new Runnable() {
                        public void run() {
                            // Levels map linearly to strength in steps of 0.25: index 0 gives 0,
                            // index 3 gives 0.75 and index 4 gives 1.0.
                            float fStrength = 0.25f * (0 + index);
                            filterView.setBeauty(fStrength);
                            beautyLevel = index;
                            config.setBeautyLevel(beautyLevel);
                            // update the images through the handler on the UI thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every button is reset to its normal icon before the chosen
                                    // one is set to pressed, so only one level looks active.
                                    for (int i = 0; i < beautifyPressedIcons.length; i++) {
                                        beautyLevelButtons[i].setImageResource(beautifyNormalIcons[i]);
                                    }
                                    beautyLevelButtons[index].setImageResource(beautifyPressedIcons[index]);
                                    beautyButton.setImageResource(beautyIcons[index]);
                                    beautyButton.setSelected(true);
                                    showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
                                }
                            });
                            Map<String, String> eventMap = new HashMap<String, String>();
                            // The strength is logged as a string built by concatenation, so level
                            // 3 is logged as "0.75".
                            eventMap.put("beauty_strength", "" + fStrength);
                            Analytics.onEvent(cameraState.context, "camera_select_beautify", eventMap);
                        }
                        ;
                    }, handler);
                }
            });
            // Only the button whose index equals the saved level gets the pressed icon and sets
            // beautyLevel. If the saved level is outside 0 to 4, beautyLevel keeps its default of
            // 2 and no button looks pressed. beautyButton stays unselected because no panel is
            // open yet.
            if (i == config.getBeautyLevel()) {
                beautyLevel = i;
                beautyLevelButtons[i].setImageResource(beautifyPressedIcons[i]);
                beautyButton.setImageResource(beautyIcons[i]);
                beautyButton.setSelected(false);
            }
        }

        // The filter list and the save tips are set up after the layouts are inflated, because
        // both look up views in bottomLayout.
        initFilterList();
        initSaveTips();

        leftStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.left_filter_strength_bar);
        rightStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.right_filter_strength_bar);
        // Init hide strength bar animation
        hideStrengthBarRunnable = new Runnable() {
            @Override
            public void run() {
                leftStrengthBar.setVisibility(View.GONE);
                rightStrengthBar.setVisibility(View.GONE);

                Animation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);
                leftStrengthBar.setAnimation(animationSet);
                rightStrengthBar.setAnimation(animationSet);
                animationSet.startNow();
            }
        };

        // The push animations are loaded once and shared: showPanel and the save tips reuse them,
        // and case 5 of showPanel attaches listeners to the long pair.
        pushInAnim = AnimationUtils.loadAnimation(cameraState.context, R.anim.push_in);
        pushOutAnim = AnimationUtils.loadAnimation(cameraState.context, R.anim.push_out);

        pushInLongAnim = AnimationUtils.loadAnimation(cameraState.context, R.anim.push_in_long);
        pushOutLongAnim = AnimationUtils.loadAnimation(cameraState.context, R.anim.push_out_long);


        // Keep the bottom buttons and the strength bars on top
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        leftStrengthBar.bringToFront();
        rightStrengthBar.bringToFront();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    protected String getNewFilterNames() {
        // Mode 0 is Context.MODE_PRIVATE. The list is read again on each call, so onResume passes
        // the adapter the current stored value.
        SharedPreferences preferences = activity.getSharedPreferences("isFilterUnlocked", 0);
        return preferences.getString("newFilterNameList", "");
    }

    public void releaseResources() {
        // Makes the same report call that follows each non-shuffle toolbar click.
        sessionTracker.report(activity.getApplicationContext());
    }

    public void onResume() {
        // Buttons are re-enabled first, so a lock set by disableButtons does not survive a resume.
        enableButtons();
        // check & show new filter tag
        boolean showFilterNew = cameraState.isNewTagVisible("filter_new");
        int visible = showFilterNew ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.tag_new_btn_filter).setVisibility(visible);
        // set adapter to update newNames
        filterAdapter.setNewFilterNames(getNewFilterNames());
        Log.d("baseViewMode", "RESUME++");

        // Applies an unlock that saveUnlockState recorded before the pause: type 1 calls
        // onShareUnlocked with 1, and type 2 calls it with 2 and then selects pendingPosition.
        // Both fields are reset on every path, so one share is applied once.
        switch (shareState) {
            case 1:
                switch (shareUnlockType) {
                    case 1:
                        AppInitHelper.onShareUnlocked(activity, 1);
                        break;
                    case 2:
                        AppInitHelper.onShareUnlocked(activity, 2);

                        // Select the filter directly after sharing to unlock it.
                        selectFilter(pendingPosition, 1);

                        break;
                    default:
                        break;
                }
                shareState = 0;
                shareUnlockType = 0;
                break;
            default:
                shareState = 0;
                shareUnlockType = 0;
                break;
        }

        // Dialogs still open on return are closed and dropped. facebookDialog keeps its dismiss
        // listener here, but shareState has already been reset above, so the listener has nothing
        // to cancel.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // shareState is kept here, so onResume can still apply a pending unlock: the connecting
        // dialog loses its dismiss listener first, as that listener would reset shareState.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        if (facebookDialog != null) {
            facebookDialog.setOnDismissListener(null);
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
    }

    public void initFilterList() {
        filterPanel = rootView.findViewById(R.id.camera_filter_panel);
        filterList = (FilterListView) bottomLayout.findViewById(R.id.filter_recyclerView_view);

        // The adapter receives filterMode and filterList and calls back onFilterClick for taps and
        // onRefreshList to make filterList refresh.
        filterAdapter = new FilterAdapter(activity, getNewFilterNames(), new FilterAdapter.OnFilterClickListener() {

            @Override
            public void onFilterClick(final int i, final Filter filter) {
                if (filter.getLockType() == 1) { // share-to-unlock
                    // The tapped position becomes pendingPosition, which onResume selects once the
                    // share unlock is applied.
                    showShareDialog(activity, R.string.share_to_unlock_filter_hint, i);
                } else {
                    // select & show
                    cameraState.filterIndex = i;
                    // A tap applies the filter directly at strength 0.7. Unlike selectFilter,
                    // there is no search for an unlocked filter and no setSelectedPosition call;
                    // the hint shows the filter name at size 30.
                    filterView.setFilter(filter, 0);
                    filterView.setStrength(0.7f);
                    showHint(filter.getName(), 30);
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("filter_name", filter.getName());
                    Analytics.onEvent(cameraState.context, "camera_select_filter", eventMap);
                }
            }

            @Override
            public void onRefreshList() {
                filterList.refresh();
            }
        }, filterMode, filterList);
        filterList.setAdapter(filterAdapter);
    }


    /**
     * Picks the filter at nextIndex, or the first unlocked filter after it in the given direction,
     * applies it at strength 0.7, marks it in the adapter, shows its name unless this is the first
     * selection, and scrolls the list to it. Returns the chosen index. The search loop ends only
     * if some filter has lock type 0, and nextIndex must be a valid position because it is looked
     * up before any wrapping.
     */
    public int selectFilter(int nextIndex, int direction) {
        int filterCount = filterAdapter.getFilterCount();
        Filter filter = filterAdapter.getFilter(nextIndex);

        while (filter.getLockType() != 0) {
            // Adding filterCount before the modulo keeps a step of -1 from going negative: with 10
            // filters, index 0 and direction -1 give (0 - 1 + 10) % 10 = 9, and index 9 with
            // direction 1 gives 20 % 10 = 0.
            nextIndex = (nextIndex + direction + filterCount) % filterCount;
            filter = filterAdapter.getFilter(nextIndex);
        }

        cameraState.filterIndex = nextIndex;
        filterView.setFilter(filterAdapter.getFilter(nextIndex), 0);
        filterView.setStrength(0.7f);
        filterAdapter.setSelectedPosition(nextIndex);

        // firstSelection is shared with switchFilter, so whichever of the two runs first shows no
        // hint.
        if (!firstSelection) {
            showHint(filterAdapter.getFilter(nextIndex).getName(), 30);
        } else {
            firstSelection = false;
        }
        // Scrolling goes through scrollToSelected, so it can be skipped depending on the tag
        // checked there.
        scrollToSelected();
        return cameraState.filterIndex;
    }

    /**
     * Uses the same search and apply steps as selectFilter, but returns nothing and never scrolls
     * the list, so the list stays where the user left it.
     */
    public void switchFilter(int nextIndex, int direction) {
        int filterCount = filterAdapter.getFilterCount();
        Filter filter = filterAdapter.getFilter(nextIndex);

        while (filter.getLockType() != 0) {
            nextIndex = (nextIndex + direction + filterCount) % filterCount;
            filter = filterAdapter.getFilter(nextIndex);
        }

        cameraState.filterIndex = nextIndex;
        filterView.setFilter(filterAdapter.getFilter(nextIndex), 0);
        filterView.setStrength(0.7f);
        filterAdapter.setSelectedPosition(nextIndex);

        if (!firstSelection) {
            showHint(filterAdapter.getFilter(nextIndex).getName(), 30);
        } else {
            firstSelection = false;
        }
    }

    /**
     * Scrolls to cameraState.filterIndex only while the tag "2_20b_filter_new" is not marked seen
     * in cameraState; once it is seen, the list is left in place.
     */
    protected void scrollToSelected() {
        int position = cameraState.filterIndex;
        if (!cameraState.isTagSeen("2_20b_filter_new")) {
            filterList.scrollToItem(position);
        }
    }

    public void scrollToFilter(int position) {
        filterList.scrollToItem(position);
    }

    public void showBrightness(float brightness, boolean changed) {
        if (this.selectedFilterItem == null) {
        }

        // A brightness from 0 to 1 maps to -50 to 50. For example, 0.5 gives 0 and 0.73 gives 73 -
        // 50 = 23; the int cast truncates, so 0.736 also shows 23.
        int brightnessValue = (int) (brightness * 100f) - 50;

        String hint = activity.getString(R.string.camera_brightness) + ": " + brightnessValue;

        showStrengthHint(brightness, changed, hint);
    }

    /**
     * Shows the caption with the light icon and sets both strength bars to the same value. Unlike
     * showHint, the fade-in runs only when changed is true.
     */
    protected void showStrengthHint(float brightness, boolean changed, String caption) {
        hintView.setTextSizeAndTxt(30f, caption);
        hintView.setVisibility(View.VISIBLE);
        hintView.setLightIconVisible(true);
        progressLayout.setVisibility(View.VISIBLE);
        leftStrengthBar.setVisibility(View.VISIBLE);
        rightStrengthBar.setVisibility(View.VISIBLE);
        leftStrengthBar.setStrength(brightness);
        rightStrengthBar.setStrength(brightness);
        if (changed) {
            Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
            alphaAnimation.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setFillEnabled(true);
            hintView.setAnimation(animationSet);
            progressLayout.setAnimation(animationSet);
            rightStrengthBar.setAnimation(animationSet);
            animationSet.startNow();
        }

        // Removing before posting restarts the one-second countdown on each call, so the hint and
        // the bars stay up while updates keep arriving and disappear one second after the last
        // one.
        handler.removeCallbacks(hideHintRunnable);
        handler.postDelayed(hideHintRunnable, 1000);
        handler.removeCallbacks(hideStrengthBarRunnable);
        handler.postDelayed(hideStrengthBarRunnable, 1000);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Sets every panel and toolbar button to hidden or unselected; showPanel calls it before
     * opening a view, which keeps one view open at a time. The beauty button keeps the icon of the
     * current level, and secondaryPanel is null-checked here.
     */
    protected void hideAllPanels() {
        beautyLevelLayout.setVisibility(View.GONE);
        filterPanel.setVisibility(View.GONE);
        shuffleButton.setVisibility(View.GONE);
        filterButton.setSelected(false);
        beautyButton.setImageResource(beautyIcons[beautyLevel]);
        beautyButton.setSelected(false);

        if (secondaryPanel != null) {
            secondaryPanel.setVisibility(View.GONE);
        }
    }

    // 0->shuffle, 1->beauty, 2->filter, 3->list view, 4->secondary panel, 5->secondary panel (long animation)
    public void showPanel(int id) {
        // Each case acts only when its view is not already visible, so a call for an open view
        // neither restarts its animation nor closes the others. Cases 3 to 5 use recyclerView or
        // secondaryPanel without a null check, so these must be set before those ids are passed.
        switch (id) {
            case 0:
                if (this.shuffleButton.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    this.shuffleButton.setVisibility(View.VISIBLE);
                    shuffleButton.startAnimation(pushInAnim);
                }
                break;
            case 1:
                if (this.beautyLevelLayout.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    beautyLevelLayout.setVisibility(View.VISIBLE);
                    beautyLevelLayout.startAnimation(pushInAnim);
                }
                break;
            case 2:
                if (this.filterPanel.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    filterPanel.setVisibility(View.VISIBLE);
                    filterPanel.startAnimation(pushInAnim);
                    // Rebinds the items currently visible in the list each time the panel opens.
                    refreshFilterItems();
                }
                break;
            case 3:
                if (this.recyclerView.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.startAnimation(pushInAnim);
                }
                break;
            case 4:
                if (this.secondaryPanel.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    secondaryPanel.setVisibility(View.VISIBLE);
                    secondaryPanel.startAnimation(pushInAnim);
                    secondaryPanel.bringToFront();
                }
                break;
            case 5:
                if (this.secondaryPanel.getVisibility() != View.VISIBLE) {
                    // The listeners are set on the shared long animations each time this case
                    // runs, replacing earlier ones, and before startAnimation, so the end
                    // callbacks are in place for this run.
                    pushInLongAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel stays on screen for 300 ms after its slide-in ends, and
                            // then the slide-out starts.
                            SystemClock.sleep(300);
                            secondaryPanel.startAnimation(pushOutLongAnim);
                            // If the shuffle bar is already showing, the other views are left
                            // alone; otherwise they are reset and the shuffle bar slides in while
                            // the panel slides out.
                            if (shuffleButton.getVisibility() != View.VISIBLE) {
                                hideAllPanels();
                                // hideAllPanels hid the panel too; it stays shown for its slide-out.
                                secondaryPanel.setVisibility(View.VISIBLE);
                                shuffleButton.setVisibility(View.VISIBLE);
                                shuffleButton.startAnimation(pushInAnim);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    pushOutLongAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel is hidden only when the slide-out ends, so it stays
                            // visible while that animation plays.
                            secondaryPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    hideAllPanels();
                    secondaryPanel.setVisibility(View.VISIBLE);
                    secondaryPanel.startAnimation(pushInLongAnim);
                    secondaryPanel.bringToFront();
                }
                break;
            default:
                break;
        }
    }


    public void enableButtons() {
        // Clears interactionLocked and enables the four buttons that disableButtons turns off.
        interactionLocked = false;

        beautyButton.setEnabled(true);
        shuffleButton.setEnabled(true);
        filterButton.setEnabled(true);
        captureButton.setEnabled(true);
    }

    public void disableButtons() {
        // Sets interactionLocked and disables the shuffle, filter, beauty and capture buttons;
        // enableButtons reverses both.
        interactionLocked = true;

        (this.shuffleButton).setEnabled(false);
        (this.filterButton).setEnabled(false);
        beautyButton.setEnabled(false);
        captureButton.setEnabled(false);
    }

    /**
     * Shows a caption at the given text size without the light icon and fades the hint container
     * in from 10% to full opacity over 500 ms.
     */
    protected void showHint(String caption, int textSize) {
        hintView.setTextSizeAndTxt(textSize, caption);
        hintView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // remove the light icon
        hintView.setLightIconVisible(false);
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        progressLayout.setAnimation(animationSet);
        animationSet.startNow();

        // Re-posting on each call leaves only the latest one-second timer pending, so a second
        // hint within that second extends the display.
        handler.removeCallbacks(hideHintRunnable);
        handler.postDelayed(hideHintRunnable, 1000);
    }

    /**
     * Cycles forward through 0 to lastIndex: with lastIndex 4, current 2 gives 3 and current 4
     * wraps to 0.
     */
    protected int nextIndex(int current, int lastIndex) {
        return current == lastIndex ? 0 : current + 1;
    }


    public boolean isPanelShowing() {
        // The shuffle bar does not count as a panel, since it is the resting state that
        // showPanel(0) returns to.
        return ((secondaryPanel != null && secondaryPanel.getVisibility() == View.VISIBLE)
                || beautyLevelLayout.getVisibility() == View.VISIBLE
                || (filterPanel.getVisibility() == View.VISIBLE)
        );
    }

    public void resetFilterButton() {
        // Returns to the shuffle bar, which hides the beauty and filter panels, and then gives the
        // filter button its normal drawable.
        showPanel(0);
        if (filterButton != null)
            filterButton.setImageResource(R.drawable.camera_filter_normal);
    }

    public void showFilterPanel() {
        // Unlike the toolbar click, opening the panel this way also calls scrollToSelected and
        // leaves the new-filter tag untouched.
        this.showPanel(2);
        filterButton.setSelected(true);
        scrollToSelected();
    }


    private void initSaveTips() {
        // The save tip is looked up in bottomLayout, so this must run after that layout has been
        // inflated in initViews.
        saveTipsLayout = (RelativeLayout) bottomLayout.findViewById(R.id.rl_save_tips);
        hideSaveTipsRunnable = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    protected void showSaveTips(boolean isSuccess) {
        // While a tip is already showing, a new call is ignored: its text is not replaced and its
        // two-second hide timer is not restarted.
        if (saveTipsLayout.getVisibility() != View.VISIBLE) {

            saveTipsLayout.setVisibility(View.VISIBLE);
            saveTipsLayout.startAnimation(pushInAnim);
            TextView saveTips = (TextView) saveTipsLayout.findViewById(R.id.tv_save_tips);
            saveTips.setText(isSuccess ? R.string.edit_save_succeed : R.string.file_save_failed);
            // getHandler returns null while rootView is not attached to a window; in that case no
            // hide is scheduled and the tip stays up.
            Handler handler = rootView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(hideSaveTipsRunnable);
                handler.postDelayed(hideSaveTipsRunnable, 2000L);
            }
        }
    }

    private void hideSaveTips() {
        // The guard keeps the slide-out animation from running for a tip that is not shown.
        if (saveTipsLayout.getVisibility() == View.VISIBLE) {
            saveTipsLayout.setVisibility(View.GONE);
            saveTipsLayout.startAnimation(pushOutAnim);
        }
    }

    public void selectDefaultFilter() {
        // The default index goes through selectFilter with direction 1, so a locked default is
        // replaced by the next unlocked filter.
        selectFilter(config.getDefaultFilterIndex(), 1);
    }

    protected void showShareDialog(final Activity activity, final int hintRes, int position) {
        // Save the pending position
        pendingPosition = position;
        // Only one share dialog exists at a time; an earlier one is closed and dropped before the
        // new one is built.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        // Clearing shareState means an earlier share that onResume never applied does not carry
        // over to this dialog.
        shareState = 0;
        shareDialog = new Dialog(activity, R.style.Theme_dialog);
        shareDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
        shareDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        TextView message = (TextView) shareDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if (message != null) {
            message.setText(hintRes);
        }

        // The hint resource decides what the share unlocks: the filter hint sets type 2 and shows
        // the filter image, and any other hint sets type 1. saveUnlockState and onResume both
        // branch on this type.
        if (hintRes == R.string.share_to_unlock_filter_hint) {
            ((ImageView) shareDialog.findViewById(R.id.share_unlock_main_image)).setImageResource(R.drawable.share_unlock_filter_main);
            shareUnlockType = 2;
        } else {
            shareUnlockType = 1;
        }

        shareDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button shows the connecting dialog, sends the share, logs the event,
                // records the unlock and closes the share dialog. It records the unlock without a
                // result check, and the connecting dialog's dismiss listener can still cancel it.
                if (AppInstallChecker.isAvailable(activity)) {
                    showFacebookConnecting();
                    MessengerShareSender.send(activity);
                    Map<String, String> eventMap = new HashMap<String, String>();
                    // Any other hint resource leaves the event map empty, and the event is still
                    // sent.
                    switch (hintRes) {
                        case R.string.share_to_unlock_collage_hint:
                            eventMap.put("event_name", "share on facebook");
                            break;
                        case R.string.share_to_unlock_filter_hint:
                            eventMap.put("event_name", "share on facebook to unlock filter");
                            break;
                        default:
                            break;
                    }
                    Analytics.onEvent(cameraState.context, "share_to_unlock_collage", eventMap);
                    // This runs after showFacebookConnecting, so if the connecting dialog is
                    // closed later, its listener sees shareState 1 and clears it.
                    saveUnlockState();
                    shareDialog.dismiss();
                } else {
                    // When the availability check fails, a network error toast is shown and the
                    // dialog stays open.
                    ShareToast.show(activity, R.string.common_network_error);
                }
            }
        });

        shareDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInstallChecker.isAvailable(activity)) {
                    // The unlock is recorded only when share() reports success; on failure, the
                    // dialog stays open and shareState stays 0.
                    boolean shareSuccess = WeChatShareManager.getInstance(CaptureViewMode.this.activity.getApplicationContext()).share();
                    if (shareSuccess) {
                        Map<String, String> eventMap = new HashMap<String, String>();
                        switch (hintRes) {
                            case R.string.share_to_unlock_collage_hint:
                                eventMap.put("event_name", "share on wechat");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                eventMap.put("event_name", "share on wechat to unlock filter");
                                break;
                            default:
                                break;
                        }
                        Analytics.onEvent(cameraState.context, "share_to_unlock_collage", eventMap);
                        saveUnlockState();
                        shareDialog.dismiss();
                    }
                } else {
                    ShareToast.show(activity, R.string.common_network_error);
                }
            }
        });

        shareDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInstallChecker.isAvailable(activity)) {
                    // Follows the same pattern as the previous button with a different share
                    // manager: the event and the unlock are recorded only when share() returns
                    // true.
                    boolean shareSuccess = TwitterShareManager.getInstance().share(CaptureViewMode.this.activity);
                    if (shareSuccess) {
                        Map<String, String> eventMap = new HashMap<String, String>();
                        switch (hintRes) {
                            case R.string.share_to_unlock_collage_hint:
                                eventMap.put("event_name", "share on twitter");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                eventMap.put("event_name", "share on twitter to unlock filter");
                                break;
                            default:
                                break;
                        }
                        Analytics.onEvent(cameraState.context, "share_to_unlock_collage", eventMap);
                        saveUnlockState();
                        shareDialog.dismiss();
                    }
                } else {
                    ShareToast.show(activity, R.string.common_network_error);
                }
            }
        });

        shareDialog.show();
    }

    private void showFacebookConnecting() {
        // Dismissing an earlier connecting dialog fires its dismiss listener, which resets
        // shareState if it is 1.
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
        facebookDialog = new Dialog(activity, R.style.Theme_dialog);
        facebookDialog.setContentView(R.layout.dialog_facebook_connecting);
        // Closing the connecting dialog cancels an unlock that is recorded but not yet applied.
        // The unlock only takes effect if onResume sees shareState 1. onPause removes this
        // listener before it closes the dialog, so going to the shared app keeps the unlock.
        facebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only a recorded unlock is cancelled.
                if (shareState == 1) {
                    shareState = 0;
                }
            }
        });
        facebookDialog.show();
    }

    /**
     * Marks a share as done and stores the unlock flag for the current type in the
     * "isCollageUnlocked" preferences, written asynchronously by apply(). Type 1 also sets
     * collageMode and resumeMode to 1, and type 2 stores only the filter flag; onResume then
     * completes the unlock.
     */
    private void saveUnlockState() {
        shareState = 1;
        SharedPreferences sp = activity.getSharedPreferences("isCollageUnlocked", 0);
        switch (shareUnlockType) {
            case 1:
                sp.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                collageMode = 1;
                resumeMode = 1;
                break;
            case 2:
                sp.edit().putBoolean("filterShareToUnlock", true).apply();
                break;
            default:
                // With no type set there is nothing to unlock, so shareState returns to 0 and
                // onResume applies nothing.
                shareState = 0;
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press with a panel open is consumed and returns to the shuffle bar; only with no
        // panel open does the base class handle it.
        if (isPanelShowing()) {
            this.resetFilterButton();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public void refreshFilterItems() {
        // Rebinds the items from the first to the last visible position, both inclusive; the last
        // position is read once, before the loop.
        int lastVisible = filterList.getLastVisibleItemPosition();
        for (int i = filterList.getFirstVisibleItemPosition(); i <= lastVisible; i++) {
            filterAdapter.notifyItemChanged(i);
        }
    }

    public void setInteractive(boolean enable) {
        captureButton.setEnabled(enable); // only toggles the capture button
    }

    public void scrollToNewFilter() {
        // position in the full list: the other filters come before the particle filters
        int index = FilterManager.getParticleFilters().indexOf(new Filter(activity.getApplicationContext(), "filters/particle/Aurora"));
        // indexOf compares with Filter.equals. With 30 normal filters and a match at 2, the result
        // is 32; with no match, indexOf gives -1 and the scroll goes to 29, the last normal
        // filter.
        index += FilterManager.getNormalFilters().size();
        filterList.scrollToItem(index);
    }
}
