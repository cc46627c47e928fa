/*
 * Runs a voting screen: it requests vote works through VotePresenter, downloads each work's image,
 * then shows the images as swipeable cards in a VoteView where the user likes or skips each one.
 * onCreate builds the presenter before startLoading calls it, and it arms a 30-second timeout that
 * gives up if the loading dialog is still showing. onCreate may also play a one-time guide
 * animation over the cards. Downloaded images and their works go into two lists filled side by
 * side, and showNextWork takes works off the front as each card is thrown, by swipe through
 * voteCallback or by the heart buttons. Once all cards are voted, a dialog offers to load more or
 * to post a photo through the gallery and JoinActivity.
 */
package com.melnetor.beautycontest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.EventTimer;
import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.beautycontest.model.infos.VoteWorkInfo;
import com.melnetor.beautycontest.ui.view.vote.VoteWorksView;
import com.melnetor.beautycontest.voteview.HeartView;
import com.melnetor.beautycontest.voteview.VoteGuideAnimation;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.melnetor.util.ToastHelper;
import com.melnetor.util.UriUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.dialog.DialogFactory;
import com.thundersoft.hz.selfportrait.util.ImagePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteActivity extends BaseActivity implements View.OnClickListener, VoteWorksView
{
	private int[] guideDescIds = { R.string.text_bct_guide_desc0,
			R.string.text_bct_guide_desc1, R.string.text_bct_guide_desc2,
			R.string.text_bct_guide_desc3 };
	private RelativeLayout rootLayout = null;
	private ImageView instagramImage = null;
	private HeartView unlikeView = null;
	private HeartView likeView = null;
	/**
	 * loadingDialog is replaced on each startLoading call and may be replaced again when the guide
	 * animation ends; dismissDialog tolerates null.
	 */
	private Dialog continueDialog = null, loadingDialog = null;
	private VoteView voteView = null;
	private VotePresenter presenter = null;
	private List<Uri> imageUris = new ArrayList<Uri>();
	/**
	 * Holds the works whose images finished downloading, in completion order, matching imageUris;
	 * showNextWork removes from the front.
	 */
	private List<VoteWorkInfo> pendingWorks = new ArrayList<VoteWorkInfo>();
	private VoteWorkInfo currentWork = null;
	/**
	 * Read by dismissListener: while true, any dismissal of the continue dialog finishes the
	 * activity; the dialog buttons clear it for a single dismissal.
	 */
	protected boolean finishOnDismiss = true;
	private View bootAnimationView;
	private boolean loadFailed = false;
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// loadFailed is set when the work request fails, so a late timeout won't toast or finish
			// a second time.
			if (!loadFailed) {
				// A timeout counts only if the loading dialog is still on screen after 30 seconds;
				// otherwise the activity is left alone.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					// Dialog消失
					loadingDialog.dismiss();
					// 消失之后toast提示错误
					ToastHelper.show(getApplicationContext(),
							R.string.common_network_error);
					finish();
				}
			}
		}
	};
	/**
	 * loadedCount counts finished downloads, successful or failed; totalCount stays -1 until a
	 * work list arrives, so the two can't match before then.
	 */
	private int loadedCount = 0;
	private int totalCount = -1;
	/**
	 * The vote, skip and all-voted steps are posted through handler instead of run inline;
	 * onSwipeEnd makes both heart buttons clickable again, undoing onAllVoted's disabling.
	 */
	VoteView.Callback voteCallback = new VoteView.Callback()
	{
		@Override
		public void onLiked()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					voteForWork(currentWork);
					likeView.playAnimation();
				}
			});
		}

		@Override
		public void onUnliked()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					voteSkip();
					unlikeView.playAnimation();
				}
			});
		}

		@Override
		public void onAllVoted()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					unlikeView.setClickable(false);
					likeView.setClickable(false);
					showContinueDialog();
				}
			});
		}

		@Override
		public void onSwipeEnd()
		{
			unlikeView.setClickable(true);
			likeView.setClickable(true);
		}
	};
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			if (finishOnDismiss)
			{
				finish();
			}
			// Resetting the flag makes the next dismissal finish again, so a button's opt-out
			// covers one dismissal only.
			if (finishOnDismiss == false)
			{
				finishOnDismiss = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records launch timing for Firebase Performance under this activity's name; onStart and
		// onResume do the same.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.VoteActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// The presenter must exist before startLoading, which calls prepare and requestVoteWorks
		// on it.
		presenter = new VotePresenter(this);
		startLoading();
		initViews();
		// onDestroy removes this callback, so it doesn't run after the activity is gone.
		handler.postDelayed(timeoutRunnable, 30000);
		showVoteAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
	}

	private void initViews()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.activity_vote);
		// 面板坐上小白条
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
		{
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tv_title_center))
				.setText(R.string.text_bct_vote);
		findViewById(R.id.iv_back).setOnClickListener(this);

		instagramImage = (ImageView) findViewById(R.id.iv_instgramid_large);
		unlikeView = (HeartView) findViewById(R.id.iv_unlike);
		likeView = (HeartView) findViewById(R.id.iv_like);
		likeView.setMode(1);
		unlikeView.setMode(2);
		instagramImage.setOnClickListener(this);
		likeView.setOnClickListener(this);
		unlikeView.setOnClickListener(this);
		
		bootAnimationView = findViewById(R.id.boot_animation_include);
	}

	private void dismissDialog(Dialog dialog) {
		try {
			// Exceptions from isShowing or dismiss are swallowed, so callers can pass any dialog,
			// null included.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onVoteWorksLoaded(List<VoteWorkInfo> works)
	{
		// Null is the failure case; setting loadFailed stops the pending timeout from also
		// reporting it.
		if (works == null)
		{
			// 网络异常
			loadFailed = true;
			dismissDialog(loadingDialog);
			ToastHelper.show(this, R.string.common_network_error);
			finish();
		} 
		else if (works.size() == 0)
		{
			// An empty list only dismisses the dialog: no VoteView is built, and the activity
			// stays open with nothing to vote on.
			dismissDialog(loadingDialog);
			// 没有item
		} 
		else
		{
			// Clearing both lists together before a reload keeps their indexes matched.
			imageUris.clear();
			pendingWorks.clear();
			loadWorkImages(works);
		}
	}

	private void loadWorkImages(final List<VoteWorkInfo> works)
	{
		// totalCount is set before any download starts, so every callback compares against the
		// full count.
		totalCount = works.size();
		for (final VoteWorkInfo info : works)
		{
			Glide.with(getApplicationContext()).load(info.getImgUrl())
					.downloadOnly(new SimpleTarget<File>()
					{
						@Override
						public void onResourceReady(File resource,
								GlideAnimation animation)
						{
							// The Uri and its work are appended in the same callback, so index i
							// in each list refers to the same work even when downloads finish out
							// of order.
							imageUris.add(Uri.fromFile(resource));
							pendingWorks.add(info);
							loadedCount++;
							dismissLoadingIfNeeded();
						}

						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable)
						{
							// A failed download still counts as finished, so one bad image doesn't
							// hold back the cards; that work is simply left out.
							loadedCount++;
							dismissLoadingIfNeeded();
							super.onLoadFailed(e, errorDrawable);
						}

						private void dismissLoadingIfNeeded()
						{
							// 当全部的图片都加载结束
							if (loadedCount == totalCount)
							{
								// 因为有些加载失败上述的if语句可能会不成立
								if (imageUris.size() <= 0)
								{
									// If every download failed there is nothing to show, so the
									// screen reports an error and closes.
									showLoadError();
									finish();
									return;
								}
								if (voteView != null)
								{
									// On a reload through the continue dialog, the previous
									// VoteView is removed before a new one is added.
									rootLayout.removeView(voteView);
								}
								if (appEnvironment.getInt("guide") == 0)
								{
									showGuide();
								}
								dismissDialog(loadingDialog);
								voteView = new VoteView(VoteActivity.this, null);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								// The cards fill the space between the top line and the bottom
								// bar.
								params.addRule(RelativeLayout.BELOW,
										R.id.top_line);
								params.addRule(RelativeLayout.ABOVE,
										R.id.layout_bottom_bar);
								rootLayout.addView(voteView, params);
								// 在末尾补充3张重复的图片
								for (int i = 0; i < 3; i++)
								{
									// The list grows as the loop runs. With two images it copies
									// index 0, then 1, then 2 (already a copy of 0), giving [a, b,
									// a, b, a]; with one image, all three copies are of it. These
									// extra Uris have no matching entry in pendingWorks.
									int picToAddIndex = i < imageUris.size() - 1 ? i
											: imageUris.size() - 1;
									imageUris.add(imageUris.get(picToAddIndex));
								}
								voteView.setCallback(voteCallback);
								voteView.setUriList(imageUris);
								// Sets currentWork to the work of the first card.
								showNextWork();
								// While the guide animation is still on screen, the cards stay
								// hidden behind it; its finish listener makes them visible.
								if (bootAnimationView.getVisibility() == View.VISIBLE)
								{
									voteView.setVisibility(View.INVISIBLE);
									bootAnimationView.bringToFront();
								}
							}
						}
					});
		}
	}

	private void showLoadError()
	{
		Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void showGuide()
	{
	}

	@Override
	public void onVoteResult(boolean successfully)
	{
	}

	private void voteForWork(VoteWorkInfo info)
	{
		// With no current work, nothing is voted, advanced or logged.
		if (info != null)
		{
			// The vote goes out before advancing, because showNextWork replaces currentWork.
			presenter.vote(info.getWorkId());
			showNextWork();
			Map<String, String> map = new HashMap<String, String>();
			map.put("select", "yes");
			EventLogger.logEventWithParams(getApplicationContext(),
					"challengeActivity_votepage_operate", map);
		}
	}

	private void voteSkip()
	{
		// A skip sends nothing to the presenter; it only advances and logs.
		showNextWork();
		Map<String, String> map = new HashMap<String, String>();
		map.put("select", "no");
		EventLogger.logEventWithParams(getApplicationContext(),
				"challengeActivity_votepage_operate", map);
	}

	private synchronized void showContinueDialog()
	{
		dismissDialog(continueDialog);
		continueDialog = DialogFactory.createConfirmDialog(this,
				R.string.text_bct_continue_vote, R.string.text_bct_submit,
				R.string.text_bct_vote_fillimit, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cleared before dismissing, so dismissListener keeps the activity open;
						// startLoading then requests a fresh batch of works.
						finishOnDismiss = false;
						dismissDialog(continueDialog);
						startLoading();
						Map<String, String> map = new HashMap<String, String>();
						map.put("button_click", "continue_button");
						EventLogger.logEventWithParams(getApplicationContext(),
								"challengeActivity_continueVote_operate", map);
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// This button doesn't dismiss the dialog, and the flag keeps the activity
						// open when the dialog is dismissed later. The picked image returns to
						// onActivityResult under request code 257.
						finishOnDismiss = false;
						Intent intent = CommonUtil
								.buildIntent(CommonUtil.TYPE.GALLERY);
						intent.setClass(VoteActivity.this, GalleryActivity.class);
						startActivityForResult(intent, 257);
						Map<String, String> map = new HashMap<String, String>();
						map.put("button_click", "post_button");
						EventLogger.logEventWithParams(getApplicationContext(),
								"challengeActivity_continueVote_operate", map);
					}
				});
		continueDialog.setOnDismissListener(dismissListener);
		try
		{
			continueDialog.show();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This event is logged even when show() threw above.
		Map<String, String> map = new HashMap<String, String>();
		map.put("show", "show");
		EventLogger.logEventWithParams(getApplicationContext(),
				"challengeActivity_continueVote_operate", map);
	}
	
	private void showNextWork()
	{
		// An empty queue leaves currentWork unchanged.
		if (pendingWorks == null || pendingWorks.size() == 0)
		{
			return;
		}
		currentWork = pendingWorks.remove(0);
		boolean hasIns = !TextUtils.isEmpty(currentWork.getInstagramId());
		// A work without an Instagram id gets the disabled drawable; tapping it then shows a toast
		// from onClick.
		instagramImage
				.setImageResource(hasIns ? R.drawable.ic_bct_detail_ins_large_selector
						: R.drawable.ic_bct_detail_ins_large_disable);
	}

	private void startLoading()
	{
		// Only loadedCount is reset here; totalCount is replaced when the next list reaches
		// loadWorkImages.
		loadedCount = 0;
		loadingDialog = DialogFactory.createLoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		presenter.prepare();
		presenter.requestVoteWorks();
	}

	private void openInstagram(String instagramId)
	{
		CommonUtil.openInstagram(this, instagramId);
	}

	private void showToast(int resId)
	{
		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setGravity(Gravity.CENTER);
		textView.setHeight(DensityHelper.dpToPx(getApplicationContext(),
				30));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.shape_toast_alpha_blackbg);
		int horizontalPadding = DensityHelper.dpToPx(
				getApplicationContext(), 10);
		textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Places the toast 10dp above the bottom bar, using the bar's current measured height as
		// the offset.
		toast.setGravity(
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0,
				findViewById(R.id.layout_bottom_bar).getHeight()
						+ DensityHelper.dpToPx(getApplicationContext(),
								10));
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_instgramid_large:
			// The click is logged whether or not the work has an Instagram id.
			EventLogger.logEvent(getApplicationContext(),
					"challengeActivity_votepage_follow_click");
			if (currentWork != null
					&& !TextUtils.isEmpty(currentWork.getInstagramId())) {
				openInstagram(currentWork.getInstagramId());
			} else {
				showToast(R.string.text_bct_no_instagram_alter);
			}
			break;
		case R.id.iv_unlike:
			// ClickUtil.canClick throttles repeated taps. The skip is recorded only with a card
			// thrown, so a tap while VoteView is animating or can't swipe leaves the current work.
			if (ClickUtil.canClick()) {
				if (voteView != null && !voteView.isAnimating() && voteView.canSwipe()) {
					voteView.swipeUnlike();
					unlikeView.playAnimation();
					voteSkip();
				}
			}
			break;
		case R.id.iv_like:
			if (ClickUtil.canClick()) {
				if (voteView != null && !voteView.isAnimating() && voteView.canSwipe()) {
					voteView.swipeLike();
					likeView.playAnimation();
					voteForWork(currentWork);
				}
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled gallery or join screen leaves this activity as it
		// is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 257:
			case 258:
				if (data != null && data.getData() != null) {
					Intent intent = new Intent(this, JoinActivity.class);
					Uri uri = data.getData();
					// ImagePathUtil is tried first and UriUtil second; if neither yields a path,
					// JoinActivity is not started.
					String imgPath = ImagePathUtil.getPath(this, uri);
					if (imgPath == null)
						imgPath = UriUtil.getPath(this, uri);
					if (!TextUtils.isEmpty(imgPath)) {
						intent.putExtra("img_path", imgPath);
						startActivityForResult(intent, 259);
					}
				}
				break;
			case 259:
				// A successful JoinActivity marks the contest as joined in appEnvironment and
				// closes the vote screen.
				appEnvironment.contestJoined = true;
				finish();
				break;
			}
			break;
		}
	}
	
	private void showVoteAnimation() {
		// isVoteAnimationNew=true即引导未展示过
		if (AppConfig.getInstance().isVoteAnimationNew()) {
			// The loading dialog is dismissed before the guide starts; onFinish creates a new one
			// only while downloads are still outstanding.
			dismissDialog(loadingDialog);
			new VoteGuideAnimation(getApplicationContext(), bootAnimationView, new VoteGuideAnimation.OnFinishListener(){
				@Override
				public void onFinish() {
					// This also holds while totalCount is still -1, before the work list has
					// arrived.
					if (loadedCount != totalCount) {
						loadingDialog = DialogFactory.createLoadingDialog(VoteActivity.this);
						loadingDialog.setCanceledOnTouchOutside(false);
					}
					if (voteView != null) {
						voteView.setVisibility(View.VISIBLE);
					}
				}
				
			});
			// The flag is written as soon as the animation starts, not in onFinish.
			AppConfig.getInstance().setBoolean("vote_animation_new", false);
		}
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.VoteActivity");
		super.onResume();
		// Paired with EventTimer.stop in onPause under the same key, so only time in the
		// foreground is measured.
		EventTimer.start("challengeActivity_vote_time");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventTimer.stop(getApplicationContext(), "challengeActivity_vote_time");
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.VoteActivity");
		super.onStart();
	}
}
