/*
 * Sets up the top and bottom controls of a photo pre-editing screen on top of CaptureViewMode, and
 * sends every button press through one shared click listener. The constructor looks up the
 * starting filter by name and the beauty level. initControls then inflates the layouts, picks
 * normal or done mode, and installs the watermark listeners. Button presses call
 * PreEditorActivity.saveImage with callbacks that show save tips, open ShareActivity or finish
 * editing; once processing is set, later clicks return early. updateForImageRect recolours or
 * resizes panels to fit the image rectangle, and the layout-done listener feeds that rectangle
 * into watermark placement.
 */
package com.solmevia.photo.editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.share.ShareActivity;
import com.melnetor.stats.EventReporter;
import com.melnetor.stats.ParamEventReporter;
import com.melnetor.stats.SimpleEventReporter;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.melnetor.util.ShopConfig;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraHelper;
import com.solmevia.photo.camera.RotateImageView;
import com.solmevia.photo.viewmode.CaptureViewMode;
import com.ufotosoft.watermark.WatermarkAdapter;
import com.ufotosoft.watermark.WatermarkFactory;
import com.ufotosoft.watermark.WatermarkLayout;
import com.ufotosoft.watermark.WatermarkListView;

import java.util.HashMap;

public class PreEditorTopPanel extends CaptureViewMode {

	private ImageView shareImageView;
	private ImageView saveImageView;
	
	/**
	 * When true, the top share and save icons are hidden, shareButton shows the done drawable, the
	 * bottom button layout is not inflated, and share and bottom clicks only save.
	 */
	private boolean doneMode = false;
	/**
	 * Read under lock at the start of every click; set to true when a save starts in done mode or
	 * from takePic.
	 */
	private boolean processing = false;
	private float aspectRatio = 0.75f;
	private Object lock = new Object();
	
	private ImageView backImageView;
	private RelativeLayout bottomBtnLayout;
	private int selectedWatermarkIndex;
	private CameraHelper cameraSettings;
	
	public PreEditorTopPanel(PreEditorActivity context, 
			FilterView filterView, 
			String filter, float beauty, boolean doneAtStart, boolean restoring, 
			float aspectRatio) {
		super(context, filterView, 2);
		// Field initializers such as restoring = false run as soon as super returns, so these
		// assignments come after them and are not overwritten.
		this.restoring = restoring;
		this.aspectRatio = aspectRatio;
		
		cameraSettings = CameraHelper.getInstance(context.getApplicationContext());
		// A linear scan by name where the first match wins; if no filter matches,
		// state.filterIndex and the camera helper keep their previous values.
		for (int i = 0; i < filterAdapter.getFilterCount(); i++) {
			if (filterAdapter.getFilter(i).getName().equals(filter)) {
				state.filterIndex = i;
				cameraSettings.setFilterIndex(i);
				break;
			}
		}
		// Truncates to a level index: 0.5 gives 2, and 0.6 gives 2.4, which becomes 2. The result
		// indexes beautyIcons and beautyLevelButtons, so beauty must map inside those arrays.
		beautyLevel = (int) (beauty / 0.25f);
		this.doneMode = doneAtStart;
		
		initControls();
	}
	
	private void initControls(){
		View.inflate(activity, R.layout.view_mode_normal_top, topContainer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			topLayout.setElevation(DensityHelper.dpToPx(activity, 4));
		}
		shareImageView = (ImageView) topContainer.findViewById(R.id.share_image);
		shareImageView.setOnClickListener(clickListener);
		
		saveImageView = (ImageView) topContainer.findViewById(R.id.iv_save_img);
		saveImageView.setOnClickListener(clickListener);
		// In done mode the top share and save icons are hidden but still get listeners.
		if(doneMode) {
			shareImageView.setVisibility(View.INVISIBLE);
			saveImageView.setVisibility(View.INVISIBLE);
		}
		backImageView = (ImageView) topContainer.findViewById(R.id.back_image);
		backImageView.setOnClickListener(clickListener);
		
		if(!doneMode) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setImageResource(R.drawable.pre_editor_done_selector);
		}
		shareButton.setOnClickListener(clickListener);
		
		// The bottom row is only replaced in normal mode; in done mode bottomBtnLayout stays null,
		// which updateForImageRect checks for.
		if(!doneMode) {
			bottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_rl);
			bottomBtnLayout.removeAllViews();
			View.inflate(activity, R.layout.view_mode_pre_editor_bottom_btn, bottomBtnLayout);
			
			beautyButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.ctpercent);
			beautyButton.setOnClickListener(clickListener);
			filterButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.ctfilter);
			// Looks the view up again, which is the same view as filterButton, to attach the
			// listener.
			bottomBtnLayout.findViewById(R.id.ctfilter).setOnClickListener(clickListener);
	        
			bottomBtnLayout.findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(clickListener);
			if (lightBackground) {
				bottomBtnLayout.setBackgroundColor(Color.WHITE);
			}
			
			// The shop "new" badge is shown or hidden from ShopConfig; any exception is printed
			// and initialization goes on.
			try{
				ImageView imgNew=(ImageView)bottomBtnLayout.findViewById(R.id.tag_new_btn_shop);
				boolean tagNew=ShopConfig.getInstance(activity).hasNewItems();
				if(tagNew){
					imgNew.setVisibility(View.VISIBLE);
				}
				else
				{
					imgNew.setVisibility(View.GONE);
				}
			}catch(Exception ex){ ex.printStackTrace(); }
		}
		
		// Resets every level button to its normal icon, then highlights the current level;
		// beautyLevel must be a valid index into these arrays.
		beautyButton.setImageResource(beautyIcons[beautyLevel]);
		beautyButton.setSelected(false);
		for(int i = 0; i < beautifyNormalIcons.length ; i++) {
			beautyLevelButtons[i].setImageResource(beautifyNormalIcons[i]);
		}
		beautyLevelButtons[beautyLevel].setImageResource(beautifyPressedIcons[beautyLevel]);
		
		showHint(cameraSettings.getFilterName(), 1);
		
		initWatermark();
		refreshPanels(false);
		
		if(doneMode) {
			// Runs after the panels are refreshed, so done-mode changes are applied to the
			// finished controls.
			enterDoneMode();
		}
	}
	
	/**
	 * Repeats the badge check so it can be run again later; if bottomBtnLayout is null, as in done
	 * mode, the catch block absorbs the NullPointerException.
	 */
	public void refreshShopNewTag(){
		try{
			ImageView imgNew=(ImageView)bottomBtnLayout.findViewById(R.id.tag_new_btn_shop);
			boolean tagNew=ShopConfig.getInstance(activity).hasNewItems();
			if(tagNew){
				imgNew.setVisibility(View.VISIBLE);
			}
			else
			{
				imgNew.setVisibility(View.GONE);
			}
		}catch(Exception ex){ ex.printStackTrace(); }
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the check is done inside lock; once processing is true, every click returns
			// before any view change or analytics.
			synchronized(lock) {
				if(processing) {
					return ;
				}
			}
			Log.d("PreEditor", "onClick");
			String eventName = null;
			HashMap<String, String> map = new HashMap<String, String>();
			switch(v.getId()) {
			case R.id.back_image:{
				backImageView.setImageResource(R.drawable.close_pressed);
				eventName = "preview_click_back";
				try {
					// The IllegalStateException is caught and printed so the click still logs the
					// back event.
					activity.onBackPressed();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
				break;
			case R.id.share_image:
				if(doneMode) {
					processing = true;
					((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
						@Override
						public void onSaved(String result, Uri uri) {
							// A save counts as failed only when both the path and the Uri are
							// null; either one alone counts as success.
							if(result == null && uri == null) {
								showSaveTips(false);
							} else {
								showSaveTips(true);
							}
						}
					});
				} else {
					shareButton.setImageResource(R.drawable.share_pressed);
					eventName = "preview_click_share";
					saveAndShare();
				}
				break;
			case R.id.ctpercent:
				// Toggles the beauty panel. The hint adds the level number to the end, so level 2
				// shows the hint text followed by "2".
				if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
					showPanel(0);
				} else {
					showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
					showPanel(1);
					beautyButton.setImageResource(beautyIcons[beautyLevel]);
					beautyButton.setSelected(true);
				}
				EventReporter.logEvent(state.appContext, "preedit_click_beautify");
				break;
			case R.id.ctfilter:
				if (filterPanel.getVisibility() == View.VISIBLE) {
					showPanel(0);
					filterButton.setSelected(false);
				} else {
					showPanel(2);
					filterButton.setSelected(true);
					
					// The first time the panel opens while the new-filter tag is visible, the tag
					// is hidden, "filter_new" is recorded as seen, and the list scrolls to the new
					// filter.
					View tip = rootView.findViewById(R.id.tag_new_btn_filter);
					if(tip.getVisibility() == View.VISIBLE) {
						tip.setVisibility(View.GONE);
						state.markTagSeen("filter_new");
						scrollToNewFilter();
					}
				}
				EventReporter.logEvent(state.appContext, "preedit_click_filter");
				break;
			case R.id.iv_save_img:{
				// ClickGuard only gates the save itself; the event name and the watermark report
				// below are recorded even when the save is skipped.
				if(ClickGuard.canClickSave()){
					((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
						@Override
						public void onSaved(String result, Uri uri) {
							if(result == null && uri == null) {
								showSaveTips(false);
							} else {
								showSaveTips(true);
							}
						}
					});
				}
				eventName = "preview_click_save";
				boolean watermarkOn = state.isWatermarkOn();
				Log.i("devtag", "pre=" + watermarkOn);
				if(watermarkOn) {
					int watermarkIndex = state.getWatermarkIndex();
					HashMap<String, String> params = new HashMap<String, String>();
					// The watermark index is sent as text, so index 3 becomes "3".
					params.put("watermark_name", Integer.toString(watermarkIndex));
					ParamEventReporter.logEvent(activity, "preedit_watermark_save_click", params);
				}
				break;}
			case R.id.takePic:{
				shareImageView.setImageResource(R.drawable.done_pressed_top);
				processing = true;
				((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
					@Override
					public void onSaved(String result, Uri uri) {
						((PreEditorActivity) activity).finishEditing();
					}
				});
				eventName = "preview_click_save";
				break;}
			case R.id.iv_pre_editor_bottom_camery:
			{
				if(ClickGuard.canClickBottom()){
					if(doneMode) {
						processing = true;
						((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
							
							@Override
							public void onSaved(String result, Uri uri) {
								if(result == null && uri == null) {
									showSaveTips(false);
								} else {
									showSaveTips(true);
								}
							}
						});
					} else {
						// Closes the open panel before saving, then saves and shares as the top
						// share button does in normal mode.
						resetFilterButton();
						shareButton.setImageResource(R.drawable.share_pressed);
						saveAndShare();
						SimpleEventReporter.logEvent(activity, "preedit_saveShare_click");
					}
				}

			}//Bottom Save
				break;
			default:
				break;
			}
			// Only the back, share, save and takePic branches set eventName; the beauty and filter
			// branches log through EventReporter instead.
			if(eventName != null) {
				Analytics.logEvent(state.appContext, eventName);
			}
		}
	};

	@Override
	public void resetFilterButton() {
		showPanel(0);
	}
	
	/**
	 * Saves first, then opens ShareActivity with the saved Uri and path; a failed save shows the
	 * failure tip instead. The share icon is reset only after the save completes.
	 */
	private void saveAndShare() {
		((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
			@Override
			public void onSaved(String result, Uri uri) {
				if(result == null && uri == null) {
					showSaveTips(false);
					shareButton.setImageResource(R.drawable.share_normal);
					return;
				}
				Intent intent = new Intent(activity, ShareActivity.class);
				intent.setData(uri);
				intent.putExtra("shareImagePath", result);
				// The gallery extra is added only when the activity's openFrom equals 2.
				if(((PreEditorActivity) activity).openFrom == 2){
					intent.putExtra("shareActivityCallFromGallery", 2);
				}
				activity.startActivityForResult(intent, 0);
				shareButton.setImageResource(R.drawable.share_normal);
			}
		});
	}
	
	/**
	 * Stops the filter-name hint on the first selectFilter call, which happens during setup.
	 */
	private boolean firstRun = true;

	@Override
	public int selectFilter(int index, int delta) {
		Filter filter = filterAdapter.getFilter(index);
		// Skips filters whose status is not 0 by stepping delta with wraparound. With 10 filters,
		// index 9 and delta 1 gives (9+1+10)%10 = 0; index 0 and delta -1 gives 9, because adding
		// the count keeps the sum from going negative. This needs a nonzero delta and at least one
		// filter with status 0 when the starting filter is not selectable.
		while (filter.getStatus() != 0) {
			index = (index + delta + filterAdapter.getFilterCount()) % filterAdapter.getFilterCount();
			filter = filterAdapter.getFilter(index);
		}
		state.filterIndex = index;
		
		((PreEditorActivity) activity).applyFilter(filterAdapter.getFilter(index));
		// Each selection resets the strength to 0.7.
		filterView.setStrength(0.7f);
		filterAdapter.setSelectedIndex(index);
		if(!firstRun) {
			showHint(filterAdapter.getFilter(index).getDisplayName(), 30);
		} else {
			firstRun = false;
		}
		onFilterChanged();
		return state.filterIndex;
	}

	private boolean layoutDone = false;
	private boolean lightBackground = false;
	public void updateForImageRect(final RectF rect) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The image counts as full-screen only when it starts at or above 0 and reaches
				// screenHeight. With screenHeight 1920, a rect from 200 to 1700 takes the white
				// branch with both a white top and a white bottom; a rect from 0 to 1920 takes the
				// full-screen branch.
				if (!(rect.top <= 0 && rect.bottom >= state.screenHeight)) {
					
					CameraHelper.getInstance(activity).setWhiteBackground(true);
					filterAdapter.notifyDataSetChanged();
					if (rect.top > 0) {
						topLayout.setBackgroundColor(Color.WHITE);
					} else {
						backImageView.setImageResource(R.drawable.close_btn_white_selector);
					}
					if (rect.bottom < state.screenHeight) {
						// This flag is also read by initControls when it colours the bottom row.
						lightBackground = true;
						if(bottomBtnLayout != null) {
							bottomBtnLayout.setBackgroundColor(Color.WHITE);
						}
					} else {
						lightBackground = false;
					}
				} else {
					CameraHelper.getInstance(activity).setWhiteBackground(false);
					filterAdapter.notifyDataSetChanged();
					// In the full-screen case the panels get fixed dp heights of 130, 190, 105 and
					// 95, HD icons and transparent backgrounds, so the image shows through.
					watermarkList.getLayoutParams().height = com.ufotosoft.common.utils.DisplayUtil.dp2px(activity, 130);
					if(bottomBtnLayout != null) {
						bottomBtnLayout.getLayoutParams().height = com.ufotosoft.common.utils.DisplayUtil.dp2px(activity, 190);
					}
					filterPanel.getLayoutParams().height = com.ufotosoft.common.utils.DisplayUtil.dp2px(activity, 105);
					beautyLevelLayout.getLayoutParams().height = com.ufotosoft.common.utils.DisplayUtil.dp2px(activity, 95);
					backImageView.setImageResource(R.drawable.close_btn_white_selector);
					filterButton.setImageResource(R.drawable.camera_filter_btn_hd_selector);
					// Swapping the array makes later beauty icon updates in the click handler use
					// the HD set.
					beautyIcons = beautyIconsHd;
					beautyButton.setImageResource(beautyIcons[beautyLevel]);
					beautyLevelLayout.setBackgroundColor(Color.TRANSPARENT);
					filterPanel.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the ClickGuard busy state each time the screen resumes.
		ClickGuard.setBusy(Boolean.valueOf(false));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * When true, the layout-done listener neither sets the watermark image nor plays the entrance
	 * animation.
	 */
	private boolean restoring = false;
	
	protected void initWatermark() {
		watermarkList = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			watermarkList.setLayoutDirection(CommonUtil.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}
		final com.ufotosoft.watermark.Watermark watermark = ((PreEditorActivity) activity).getWatermark();
		// The watermark listeners and list are only set up when the activity provides a watermark.
		if (watermark != null) {
			filterView.setOnImageLayoutDoneListener(new FilterView.OnImageLayoutDoneListener() {
				@Override
				public void onImageLayoutDone(RectF rect) {
					// Watermark index 0 hides the view with alpha 0; any other index shows it
					// fully with 255.
					if (state.getWatermarkIndex() == 0) {
						watermarkView.setAlpha(0);
					} else {
						watermarkView.setAlpha(255);
					}
					if (!restoring) watermarkView.setImageResource(WatermarkFactory.getWatermarks().get(state.getWatermarkIndex()).imageResId);
					ObjectAnimator animator = ObjectAnimator.ofFloat(watermarkView, "Alpha",
							new float[] {0.0f,1.0f});
					animator.setDuration(500);
					ObjectAnimator blinkAnimator= ObjectAnimator.ofFloat(watermarkView, "Alpha",
							new float[] {0.0f,1.0f, 0.0f,1.0f});
					blinkAnimator.setDuration(1500);
					// The entrance animation runs only on the first layout callback and not when
					// restoring. The very first time, it blinks for 1.5 s, then calls showPanel(5)
					// and writes count 1 to the "water" preferences; after that it fades in over
					// 0.5 s.
					if (!layoutDone && !restoring) {
						if (state.firstWatermark) {//第一次
							state.firstWatermark = false;
							blinkAnimator.start();
							// Although the listener is added after start, the animation ends on a
							// later frame, so onAnimationEnd still arrives.
							blinkAnimator.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {}
								@Override
								public void onAnimationRepeat(Animator animation) {}
								@Override
								public void onAnimationEnd(Animator animation) {
									showPanel(5);
								}
								@Override
								public void onAnimationCancel(Animator animation) {}
							});
							
							activity.getSharedPreferences("water", Activity.MODE_PRIVATE).edit().putInt("count", 1).apply();
						} else {
							animator.start();
						}
					}
					watermarkView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (watermarkList.getVisibility() == View.VISIBLE) {
								hideAllPanels();
								showPanel(0);
							} else {
								showPanel(4);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("activity", "PreEditor");
								Analytics.logEvent(state.appContext, "watermark_show_list", map);
							}
						}
					});
					// Coordinates are truncated to int. layoutRect takes its horizontal edges from
					// the image and its vertical edges from filterView. layoutWatermark reads both
					// rects, so they must be set before any layout call.
					imageRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
					layoutRect = new Rect((int) rect.left, filterView.getTop(), (int) rect.right, filterView.getBottom());
					// skipWatermarkLayout is used once: it skips one layout pass and is then
					// cleared.
					if (!((PreEditorActivity) activity).skipWatermarkLayout) {
						layoutWatermark(watermark);
					} else {
						((PreEditorActivity) activity).skipWatermarkLayout = false;
					}
					layoutDone = true;
				}
			});
			// Preselects the list entry that matches the stored watermark index.
			watermarkList.setCurrentIndex(state.getWatermarkIndex());
			watermarkList.setDownClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					watermarkList.setVisibility(View.GONE);
					watermarkList.startAnimation(pushOutAnim);
					showPanel(0);
				}
			});
			watermarkList.setOnWaterSelectedListener(new WatermarkAdapter.OnWaterSelectedListener() {
				@Override
				public void onWaterSelected(com.ufotosoft.watermark.Watermark item, int index) {
					// selectedWatermarkIndex keeps the list position, while the state and
					// filterView store the item's index in WatermarkFactory's list; exceptions
					// from that lookup are ignored.
					selectedWatermarkIndex = index;
					if (index == 0) {
						watermarkView.setAlpha(0);
					} else {
						watermarkView.setAlpha(255);
					}
					watermarkView.setImageResource(item.imageResId);
					layoutWatermark(item);
					try {
						state.setWatermarkIndex(WatermarkFactory.getWatermarks().indexOf(item));
						filterView.setWatermarkIndex(WatermarkFactory.getWatermarks().indexOf(item));
					} catch (Exception ignored){}
				}
			});
		}
	}

	private Rect imageRect;
	private Rect layoutRect;
	/**
	 * Copies the computed rectangle into the margins and size of the view; this assumes
	 * watermarkView's layout params are RelativeLayout.LayoutParams.
	 */
	private void layoutWatermark(com.ufotosoft.watermark.Watermark watermark) {
		Rect rect = WatermarkLayout.computeRect(activity.getResources(), watermark, imageRect, layoutRect);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		params.width = rect.width();
		params.height = rect.height();
		watermarkView.setLayoutParams(params);
	}
	
}
