/*
 * Shows the share screen after a camera, gallery, browse or collage save, and turns the user's
 * next choice into a result for the caller. onCreate reads the image and the entry extras;
 * initViews picks icons and labels from those extras, hides the beauty contest or makeup buttons,
 * moves the makeup button onto its own row when the screen is too narrow, and widens spacing when
 * fewer buttons show. Button clicks go through returnToActivity, which stores a type code in the
 * app temp int "from_type" and returns a "toback" class name, while overlay messages come through
 * returnHandler and return "shareActivityReturnType". onActivityResult forwards navigation results
 * from request 23, lets the Facebook CallbackManager consume its results, and turns a shop result
 * into message 5.
 */
package com.melnetor.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.main.NativeAdLoader;
import com.melnetor.analytics.Analytics;
import com.melnetor.shop.ShopActivity;
import com.melnetor.stat.CollageStat;
import com.melnetor.stat.PageEventStat;
import com.melnetor.stat.ParamEventStat;
import com.melnetor.stat.SharePageStat;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.ufotosoft.share.ui.widget.ShareOverlayView;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Minimum spare width, in dp, that lacksRoomForButtons compares against.
	 */
	static float marginDp = 8;
	CallbackManager callbackManager;
	private RelativeLayout trySomethingNewLayout;
	private LinearLayout beautyContestLayout = null;
	private LinearLayout makeupLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	private ImageView leftIcon = null;
	private ImageView rightIcon = null;
	private TextView leftText = null;
	private TextView rightText = null;
	private LinearLayout buttonLayout;
	private Uri imageUri;
	private String imagePath;
	private int alwaysFinishSetting = 0;
	ImageView backImage;
	ImageView cameraImage;
	ShareOverlayView overlayView;
	private View adSplitArea = null;
	/**
	 * Set to false only for the browse entry; in that case onStart runs the hint itself instead of
	 * enabling it in the overlay.
	 */
	boolean scrollOnStart = true;
	/**
	 * Read from the "shareActivityCallFromCollage" extra, 1 when absent; the value 3 marks a
	 * collage entry for the button, back-stat and shop-stat branches.
	 */
	private int callFromType;
	/**
	 * Channel parameter for the makeup and beauty contest click events; the last matching entry
	 * branch in initViews decides it.
	 */
	private String sourceName = "from_camera";

	/**
	 * Codes 0 to 6 and 8 end the screen with RESULT_OK and put the code under
	 * "shareActivityReturnType"; 9 runs the one-time scroll hint; any other code, 7 included, goes
	 * to the default Handler.
	 */
	private final Handler returnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent data = new Intent();
			switch (msg.what) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:

				data.putExtra("shareActivityReturnType",
						msg.what);
				setResult(RESULT_OK, data);
				finish();
				break;
            case 9:
                scrollHintOnce();
                break;
			default:
				super.handleMessage(msg);
                break;
			}

		}
	};

	private int durationLong = 300;
	private int durationShort = 100;
	private int durationMedium = 150;
	private int durationTiny = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.ShareActivity");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_share);
		imageUri = getIntent().getData();
		imagePath = getIntent().getStringExtra("shareImagePath");
		appEnvironment.setAppTempData("path", imagePath);
		// The same extra is read again in initViews to choose the collage labels.
		callFromType = getIntent().getIntExtra("shareActivityCallFromCollage", 1);

		initViews();
		loadAd();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.share_back_image);
		cameraImage = (ImageView) findViewById(R.id.share_camera_image);

		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);
		overlayView.setFromActivity(callFromType);
		overlayView.setReturnHandler(returnHandler);
		overlayView.setShareInfo(imagePath, imageUri);

		// button

		buttonLayout = (LinearLayout) overlayView.findViewById(R.id.button_layout);
		View.inflate(this, R.layout.have_two_button, buttonLayout);

		View view_center = buttonLayout.findViewById(R.id.view_center);
		View view_center2 = buttonLayout.findViewById(R.id.view_center2);
		RelativeLayout rl_centerbtns_layout = (RelativeLayout) buttonLayout
				.findViewById(R.id.rl_centerbtns_layout);
		// Last child index of buttonLayout after inflating, clamped to 0 when it is empty.
		// Example: with 3 children the index is 2, so a relocated makeup button is inserted just
		// ahead of the final child.
		int index = buttonLayout.getChildCount() - 1;
		if (index < 0)
			index = 0;
		leftLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_right);
		beautyContestLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_beautycontest);
		makeupLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_makeup);
		leftIcon = (ImageView) buttonLayout.findViewById(R.id.iv_left);
		rightIcon = (ImageView) buttonLayout.findViewById(R.id.iv_right);
		leftText = (TextView) buttonLayout.findViewById(R.id.tv_left);
		rightText = (TextView) buttonLayout.findViewById(R.id.tv_right);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 有动效才打开
			backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			cameraImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}

		// A value of -1 means the inflated layout's own icon or text is kept.
		int rightIconResId = -1;
		int rightTextResId = -1;
		boolean showBeautyContest = appEnvironment.isBeautyContestEnabled(this);
		boolean showMakeup = appEnvironment.isMakeupEnabled();
		int leftIconResId = -1;
		int leftTextResId = -1;

		// 从相册进入的
		if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
			rightLayout.setVisibility(View.GONE);
			view_center.setVisibility(View.GONE);
			leftIconResId = R.drawable.ic_continue_edit_selector;
			leftTextResId = R.string.from_share_toto_galler;
			sourceName = "from_gallery";
		}
		// Browse entry (extra 5): same layout as gallery, but the scroll hint moves from the
		// overlay to onStart.
		if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
			rightLayout.setVisibility(View.GONE);
			view_center.setVisibility(View.GONE);
			leftIconResId = R.drawable.ic_continue_edit_selector;
			leftTextResId = R.string.from_share_to_galler;
			scrollOnStart = false;
			sourceName = "from_browse";
		}
		// 从拼图进来的
		if (getIntent().getIntExtra("shareActivityCallFromCollage", 1) == 3) {
			leftIconResId = R.drawable.ic_continue_collage_selector;
			leftTextResId = R.string.from_share_toto_collage;
			rightIconResId = R.drawable.ic_continue_edit_selector;
			rightTextResId = R.string.from_share_to_galler;
			showMakeup = false;
			sourceName = "from_gallerycollage";
		}

		if (leftIconResId != -1)
			leftIcon.setImageResource(leftIconResId);
		if (leftTextResId != -1)
			leftText.setText(leftTextResId);
		if (rightIconResId != -1)
			rightIcon.setImageResource(rightIconResId);
		if (rightTextResId != -1)
			rightText.setText(rightTextResId);

		// With beauty contest off, its button and the others row are both hidden.
		if (!showBeautyContest) {
			beautyContestLayout.setVisibility(View.GONE);
			buttonLayout.findViewById(R.id.ll_others).setVisibility(
					View.GONE);
		}

		boolean widenMargins = false;

        // Without makeup its button and divider are hidden. With makeup but too little width, the
        // button is moved out of the centred row into buttonLayout as its own line, with the start
        // margin mirrored for right-to-left layouts.
        if(!showMakeup) {
            view_center2.setVisibility(View.GONE);
            makeupLayout.setVisibility(View.GONE);
            widenMargins = true;
        } else {
            if (lacksRoomForButtons()) {
                rl_centerbtns_layout.removeView(view_center2);
                rl_centerbtns_layout.removeView(makeupLayout);
                LinearLayout.LayoutParams makeupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (CommonUtil.isRtl())
                    makeupParams.rightMargin = (int) getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft);
                else
                    makeupParams.leftMargin = (int) getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft);
                makeupParams.topMargin = (int) getResources().getDimension(R.dimen.share_continue_line_margin);
                buttonLayout.addView(makeupLayout, index, makeupParams);
                widenMargins = true;
            }
        }

		// 按钮较少时加大按钮间距
		if (rightLayout.getVisibility() == View.GONE)
			widenMargins = true;
		// Every child after the first has its start-side margin tripled (for example 10 px becomes
		// 30 px); child 0 keeps its margin. The cast holds because these views are children of a
		// RelativeLayout.
		if (widenMargins) {
			int count = rl_centerbtns_layout.getChildCount();
			for (int i = 1; i < count; i++) {
				View v = rl_centerbtns_layout.getChildAt(i);
				if (v != null) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
                    int marginFactor = 3;
                    if (CommonUtil.isRtl())
                        params.rightMargin = marginFactor * params.rightMargin;
                    else
                        params.leftMargin = marginFactor * params.leftMargin;
					v.setLayoutParams(params);
				}
			}
		}

		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		beautyContestLayout.setOnClickListener(this);
		makeupLayout.setOnClickListener(this);
		cameraImage.setOnClickListener(this);
		backImage.setOnClickListener(this);

		// The try-something-new banner is wired after the buttons, and the overlay then learns
		// whether to show its scroll hint.
		setupTrySomethingNew();

		overlayView.setScrollHintEnabled(scrollOnStart);

	}

	// 剩余宽度不足时返回 true，美妆按钮需另起一行
	private boolean lacksRoomForButtons() {

		boolean lacksRoomForMakeupButton = false;

		// Width is checked only while the right button is visible; otherwise all three buttons
		// cannot share the row and the method returns false.
		if(rightLayout.getVisibility() != View.GONE) {

			// measure(0, 0) passes UNSPECIFIED specs, so each button reports its natural width
			// before layout.
			leftLayout.measure(0, 0);
			rightLayout.measure(0, 0);
			makeupLayout.measure(0, 0);

			// Total needed width is the three button widths plus one start margin and four gaps.
			int buttonsWidth = (int) (leftLayout.getMeasuredWidth() + rightLayout.getMeasuredWidth() + makeupLayout.getMeasuredWidth() +
					getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft) +
					4 * getResources().getDimension(R.dimen.share_continue_torightofcenter_linearlayout_maginleft) );

			// Example: a 1080 px screen minus 1070 px of buttons leaves 10 px; with marginDp 8 at
			// density 2 the limit is 16 px, so 10 < 16 returns true.
			int space = DensityHelper.getScreenWidth(this) - buttonsWidth;

			lacksRoomForMakeupButton = (space < DensityHelper.dpToPx(this, marginDp));
		}

		return lacksRoomForMakeupButton;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_left: {
			// 是继续美化的按钮
            if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
                returnToActivity(13, "com.solmevia.photo.MainActivity");
                SharePageStat.onEvent(this.getApplicationContext(), "sharePage_continue_edit_click");
            } else if (callFromType == 3) {
				// 是拼图按钮
				returnToActivity(14, "com.solmevia.photo.MainActivity");
                SharePageStat.onEvent(this.getApplicationContext(), "sharePage_continue_collage_click");
			} else if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
                SharePageStat.onEvent(this.getApplicationContext(), "sharePage_edit_click");
                returnToActivity(12, "com.solmevia.photo.MainActivity");
            } else {
                SharePageStat.onEvent(this.getApplicationContext(), "sharePage_selfie_click");
                returnToActivity(-1, "com.solmevia.photo.camera.CameraActivity");
            }
			break;
		}
		// The right button always means edit and returns type 12, the same code as the browse left
		// button.
		case R.id.ll_right:
			// 是编辑按钮
            SharePageStat.onEvent(this.getApplicationContext(), "sharePage_edit_click");
            returnToActivity(12, "com.solmevia.photo.MainActivity");
			break;
		// The makeup (17) and beauty contest (18) buttons log the click with the entry channel
		// before returning.
		case R.id.ll_makeup:
			// makeup
            ParamEventStat.onEvent(this.getApplicationContext(), "share_photobooth_click", "share_channel", sourceName);
			returnToActivity(17, "com.solmevia.photo.MainActivity");
			break;
		case R.id.ll_beautycontest:
			// beauty contest
            ParamEventStat.onEvent(this.getApplicationContext(), "share_challenge_click", "share_channel", sourceName);
			returnToActivity(18, "com.solmevia.photo.MainActivity");
			break;
		// The camera icon returns type 15 to MainActivity.
		case R.id.share_camera_image:
			returnToActivity(15, "com.solmevia.photo.MainActivity");
			break;

		// Back ends the screen without setting a result; collage entries also log a back event.
		case R.id.share_back_image:
			if (callFromType == 3) {
                CollageStat.onEvent(this.getApplicationContext(), "collage_sharepage_back_click");
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A type of -1 skips the write, so any earlier "from_type" value remains; the caller then
	 * reads "toback" from the RESULT_OK intent.
	 */
	protected void returnToActivity(int type, String toBack) {
		if(type != -1) {
			appEnvironment.setAppTempInt("from_type", type);
		}
		Intent data = new Intent();
		data.putExtra("toback", toBack);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.ShareActivity");
		super.onStart();
		// Browse entries disable the overlay's hint in initViews, so the hint runs here instead.
		if (!scrollOnStart) {
			// 底部横向滚动一次
			scrollHintOnce();
		}
	}

	/**
	 * Uses the same preference flag as the makeup share screen. The first call reads 0, animates
	 * and writes 1; later calls read 1 and only write 1 again.
	 */
	private void scrollHintOnce() {
		SharedPreferences sp = getSharedPreferences("share_scroll", MODE_PRIVATE);
		int isScroll = sp.getInt("isScroll", 0);

		if (isScroll == 0) {
			animateScrollHint();
		}
		sp.edit().putInt("isScroll", 1).apply();
	}

	/**
	 * Scrolls toward the end of the list at 800 ms and back to position 0 at 1500 ms.
	 */
	private void animateScrollHint() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 滚动到列表末尾
				overlayView.recyclerView.smoothScrollToPosition(overlayView.adapter.getItemCount());
			}
		}, 800);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				overlayView.recyclerView.smoothScrollToPosition(0);
			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.ShareActivity");
		super.onResume();
		try {
			// Settings.Global exists only from API 17; the catch covers devices where the class is
			// still missing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				alwaysFinishSetting = Settings.Global.getInt(this.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		PageEventStat.onEvent(this.getApplicationContext(), "share_onresume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay is released and any native ad is hidden once the activity is torn down.
		overlayView.release();
		NativeAdLoader.hideAds();

	}

	/**
	 * The banner opens ShopActivity with "shopNewFilterEn" set, using request code 4931 so that
	 * onActivityResult can recognise the return, and logs a FILTER banner event plus a collage
	 * stat for collage entries.
	 */
	private void setupTrySomethingNew() {
		ImageView trySomethingNew = (ImageView) findViewById(R.id.try_something_new);
		trySomethingNew.setImageResource(R.drawable.new_filter_func);
		trySomethingNewLayout = (RelativeLayout) findViewById(R.id.try_something_new_relativelayout);
		trySomethingNewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startShop = new Intent(ShareActivity.this, ShopActivity.class);
				startShop.putExtra("shopNewFilterEn", true);
				startActivityForResult(startShop, 4931);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("banner_event", "FILTER");
				Analytics.onEvent(ShareActivity.this, "share_activity", map);
				if (callFromType == 3) {
					HashMap<String, String> collageParams = new HashMap<String, String>();
					collageParams.put("banneritem", "Shop");
					CollageStat.onEventWithParams(ShareActivity.this.getApplicationContext(), "collage_sharepage_banneritem", collageParams);

				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 23: {
			// A request-23 result is passed on only when it names a target other than this class,
			// so this screen never sends the user back to itself.
			if (data == null || !data.hasExtra("toback") || this.getClass().getCanonicalName().equals(data.getStringExtra("toback")))
				break;
			Intent forward = new Intent();
			forward.putExtra("toback", data.getStringExtra("toback"));
			setResult(RESULT_OK, forward);
			finish();
		}
		}

		// Results the Facebook CallbackManager handles stop here, and only a request-23 result may
		// act before this check.
		if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
			Log.v("ShareActivity", "onActivityResult:" + requestCode + "@" + resultCode + "@");
			return;
		}

		switch (requestCode) {
		// A shop result carrying data becomes message 5, which returnHandler turns into a
		// RESULT_OK return with "shareActivityReturnType" 5; null data leaves the screen open.
		case 4931:
			if (data != null) {
				Message msg = new Message();
				msg.what = 5;
				returnHandler.sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * Skipped when ad-free. A loaded ad shows the ad root and split area and makes the divider
	 * INVISIBLE so it keeps its space; a failure changes nothing.
	 */
	private void loadAd() {
		adSplitArea = findViewById(R.id.ad_splite_area);
		if (!AppConfig.getInstance().isAdFree()) {
			NativeAdLoader.show(this, overlayView.getAdRootView(), new AdManager.LoadListener() {

				@Override
				public void onLoaded() {// 加载成功

					overlayView.getAdRootView().setVisibility(View.VISIBLE);
					adSplitArea.setVisibility(View.VISIBLE);
					findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);

				}

				@Override
				public void onFailed() {// 加载失败
				}

			});

		}
	}

}
