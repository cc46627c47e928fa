/*
 * Shows a swipeable list of contest works passed in the launching intent, one full-width image per
 * page. A panel shows the likes, defeat count, post time and Instagram id of the page in view.
 * onCreate reads the list and start position, binds that item, then builds the pager. Each page
 * change rebinds the panel and updates currentInfo, which the Instagram button click reads. A
 * one-shot layout listener sizes the pager and stores its height in a static field, which the
 * adapter's image callback reads to pick a scale type. Analytics events are tagged by type, and a
 * duration timer runs from each resume to the next pause.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnetor.analytics.DurationLogger;
import com.melnetor.analytics.EventLogger;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.util.AppInitHelper;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.ufotosoft.common.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView likesText = null;
	private TextView defeatText = null;
	private TextView instagramIdText = null;
	private TextView postTimeText = null;
	private ImageView instagramImage = null;
	private ArrayList<DetailWorkInfo> workInfos = null;
	private DetailWorkInfo currentInfo = null;
	private ViewPager viewPager = null;
	private int type = 0;//0 rank ,1 my
	/**
	 * Written by the global-layout listener and read by DetailsPagerAdapter. It stays 0 until that
	 * layout pass, so image callbacks that arrive earlier skip the scale-type choice. Being
	 * static, it keeps the last computed value across instances.
	 */
	public static int viewPagerHeight = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.DetailsActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		
		initViews();
		
		// Without the list extra, workInfos stays null and the activity finishes below; an empty
		// list also finishes it.
		if (getIntent() != null && getIntent().hasExtra("key_detailinfo")){
			workInfos = getIntent().getParcelableArrayListExtra("key_detailinfo");
		}
		
		if (workInfos != null && workInfos.size() > 0){
			
			// Position defaults to 0 and type keeps its value 0 when these extras are absent. The
			// start item is bound here directly, so the panel is filled before any page change
			// reaches the pager listener.
			final int position = getIntent().getIntExtra("key_position", 0);
			type = getIntent().getIntExtra("key_type", type);
			bindWorkInfo(workInfos.get(position));
			setupPager(position);
			
		} else {
			finish();
		}
	}
	
	private void initViews(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
		viewPager = (ViewPager)findViewById(R.id.viewpager_content);
		
		((TextView)findViewById(R.id.tv_title_center)).setText(R.string.text_bct_detail_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		likesText = (TextView) findViewById(R.id.tv_likes);
		defeatText = (TextView) findViewById(R.id.tv_defeat);
		instagramIdText = (TextView) findViewById(R.id.tv_instgramid);
		postTimeText = (TextView) findViewById(R.id.tv_post_time);
		instagramImage = (ImageView) findViewById(R.id.iv_instgramid_large);
		
		instagramImage.setOnClickListener(this);
		
		instagramIdText.setSelected(false);
		
		final FrameLayout smallInstagramLayout = (FrameLayout)findViewById(R.id.framelayout_small_instagram);
		smallInstagramLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Removed first so the sizing runs only on the first layout pass; later passes,
				// including the one setLayoutParams below triggers, don't re-run it.
				smallInstagramLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Pager height is the screen height minus the small Instagram block's bottom edge
				// minus the title bar, e.g. 1920 − 600 − 144 = 1176 px. The bottom margin then
				// reserves the bottom bar's height below the pager.
				try {
					//计算viewpager显示的最大高度
					viewPagerHeight = (int)(appEnvironment.screenHeight - smallInstagramLayout.getBottom() 
												- getResources().getDimension(R.dimen.activity_titlebar_height));
					
					ViewGroup.LayoutParams params = viewPager.getLayoutParams();
					params.height = viewPagerHeight;
					if (params instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams)params).bottomMargin = findViewById(R.id.layout_bottom).getHeight();
					}
					viewPager.setLayoutParams(params);
				} catch (Resources.NotFoundException e) {
					// Reached only when the title-bar dimension can't be found; viewPagerHeight is
					// then left unchanged and the pager keeps its layout height.
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Static, so it reaches the outer class only through the static viewPagerHeight. Each page is
	 * a plain ImageView that is also returned as the page key, which is why isViewFromObject
	 * compares by identity.
	 */
	public static class DetailsPagerAdapter extends PagerAdapter {
		
		private Context context = null;
		private ArrayList<DetailWorkInfo> workInfos = null;
		private int horizontalMargin = 0;
		
		public DetailsPagerAdapter(Context context, ArrayList<DetailWorkInfo> workInfos){
			this.context = context;
			this.workInfos = workInfos;
			horizontalMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {	
			
			final ImageView item = new ImageView(context);
			// Pages take the full width, and the height follows the image.
			container.addView(item,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			DetailWorkInfo workInfo = workInfos.get(position);
			// A null item or an empty image URL leaves the page as a blank ImageView.
			if (workInfo != null){
				if (!TextUtils.isEmpty(workInfo.getImgUrl())) {
					// The URL is resolved through ImageUtils before loading, and
					// DiskCacheStrategy.ALL caches both the source and the transformed image.
					String resolvedUrl = ImageUtils.resolveUrl(workInfo.getImgUrl(), context);
					Glide.with(context).load(resolvedUrl)
							.asBitmap()
							.placeholder(R.drawable.browse_defualt)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.listener(new RequestListener<String, Bitmap>()
							{
								@Override
								public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
									return false;
								}

								@Override
								public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
									// The scale type is chosen only once the pager height is
									// known. If the rect computed from screen width, pager height
									// and bitmap size is shorter than the pager, FIT_START pins
									// the image to the top; otherwise FIT_CENTER is used. For
									// example, a 1176 px pager and an 800 px rect give FIT_START.
									if (DetailsActivity.viewPagerHeight != 0)
									{
										RectF rect = BitmapLoader.computeRect(AppConfig.getInstance().screenWidth,
																DetailsActivity.viewPagerHeight, resource.getWidth(),
										                                      resource.getHeight());
										item.setScaleType(DetailsActivity.viewPagerHeight > rect.height() ? ImageView.ScaleType.FIT_START
										                                                  : ImageView.ScaleType.FIT_CENTER);
									}
									// Returning false lets Glide go on and set the bitmap into
									// item; true would mean the listener had handled it itself.
									return false;
								}
							})
							.into(item);
				}
			}
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels any pending Glide load for the page before the view is removed, so a late
			// result doesn't land on a detached view.
			Glide.clear((View) object);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return workInfos == null ? 0 : workInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	}
	
	private void setupPager(int startPosition){
		if (workInfos != null && workInfos.size() > 0){
			DetailsPagerAdapter adapter = new DetailsPagerAdapter(this, workInfos);
			viewPager.setAdapter(adapter);
			
			// Every selection rebinds the info panel to that item, which also moves currentInfo.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					bindWorkInfo(workInfos.get(position));
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// Passing false jumps to the start page without a scroll animation.
			viewPager.setCurrentItem(startPosition, false);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The click is logged whether or not an Instagram id exists; when there is none, the
		// custom toast is shown instead of opening a link.
		case R.id.iv_instgramid_large:
			Map<String, String> summary = new HashMap<String, String>();
			summary.put("follow_click", "follow_click");
			if (type == 0){
				EventLogger.logEvent(getApplicationContext(), "challengeActivity_leaderboard_details", summary);
			} else {
				EventLogger.logEvent(getApplicationContext(), "challengeActivity_me_details", summary);
			}
			if(currentInfo != null && !TextUtils.isEmpty(currentInfo.getInstagramId())){
				openInstagram(currentInfo.getInstagramId());
			} else {
				showToast(R.string.text_bct_no_instagram_alter);
			}
			break;
		default:
			break;
		}
	}
	
	private void openInstagram(String ins_url){
		// The stored Instagram id string is passed as is to CommonUtil.openUrl.
		CommonUtil.openUrl(this, ins_url);
	}
	
	/**
	 * Builds a toast with a custom TextView and anchors it at the bottom centre. The y offset is
	 * the bottom bar's height plus 10dp, so the toast sits just above the bar; for example, a 144
	 * px bar at density 3 gives 174 px.
	 */
	private void showToast(int resId){
		
		TextView toastView = new TextView(this);
		toastView.setText(resId);
		toastView.setGravity(Gravity.CENTER);
		toastView.setHeight(DensityHelper.dpToPx(getApplicationContext(), 30));
		toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		toastView.setTextColor(Color.WHITE);
		toastView.setBackgroundResource(R.drawable.shape_toast_alpha_blackbg);
		int padding = DensityHelper.dpToPx(getApplicationContext(), 10);
		toastView.setPadding(padding, 0, padding, 0);
		
		Toast toast = new Toast(this);
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 
				findViewById(R.id.layout_bottom).getHeight() + DensityHelper.dpToPx(getApplicationContext(), 10));
		toast.show();
	}
	
	private void bindWorkInfo(DetailWorkInfo workInfo){
		// A null item is ignored, leaving the panel and currentInfo unchanged. With an Instagram
		// id, the text shows it and the selected state and selector drawable mark the button
		// active. Without one, both are reset so the previous page's id doesn't linger.
		if (workInfo != null){
			currentInfo = workInfo;
			//设置当前作品的赞和踩的个数
			updateCounts(workInfo.getLikesCount(), workInfo.getDefeatCount());
			//设置当前作品的post时间
			postTimeText.setText(workInfo.getCreateTime());
			//获取当前作品关联的ins id
			String insUrl = workInfo.getInstagramId();
			if (!TextUtils.isEmpty(insUrl)){//关联ins
				instagramIdText.setText(insUrl);
				instagramIdText.setSelected(true);
				instagramImage.setImageResource(R.drawable.ic_bct_detail_ins_large_selector);
			} else {
				instagramIdText.setSelected(false);
				instagramImage.setImageResource(R.drawable.ic_bct_detail_ins_large_disable);
				instagramIdText.setText("");
			}
		}
	}
	
	/**
	 * 设置赞和踩的个数
	 */
	public void updateCounts(int likeNum, int defeatNum){
		// Each count is styled in two sizes. The likes text is assumed to end with the formatted
		// count: the small span covers everything before the last likesCountFormat.length()
		// characters, and the large span covers those characters. For example, a text of length 12
		// and a 3-character count give small 0–9 and large 9–12.
		String protoLike = getResources().getString(R.string.text_bct_likes_count);
		String protoDefeat = getResources().getString(R.string.text_bct_defeat_percent2);
		
		try {
			String likesCountFormat = AppInitHelper.formatCount(likeNum);
			String likeText = String.format(protoLike, likesCountFormat);
			SpannableStringBuilder likesSpans = new SpannableStringBuilder(likeText);
			TextAppearanceSpan largeSpan = new TextAppearanceSpan(this, R.style.style_bct_detail_large_text);
			TextAppearanceSpan smallSpan = new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
			likesSpans.setSpan(smallSpan, 0, likeText.length()-likesCountFormat.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			likesSpans.setSpan(largeSpan, likeText.length()-likesCountFormat.length(), likeText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			likesText.setText(likesSpans, TextView.BufferType.SPANNABLE);
			
			// The defeat number is found by searching for its digits in the formatted text, and
			// the large span runs one character past them. For example, 85 found at index 6 gives
			// large 6–9, with small spans over 0–6 and 9 to the end.
			String defeatCountFormat = String.valueOf(defeatNum);
			String defeatString = String.format(protoDefeat, defeatNum);
			int start = defeatString.indexOf(defeatCountFormat);
			int end = start+defeatCountFormat.length()+1;
			
			SpannableStringBuilder defeatSpans = new SpannableStringBuilder(defeatString);
			defeatSpans.setSpan(smallSpan, 0, start, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			defeatSpans.setSpan(largeSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			defeatSpans.setSpan(new TextAppearanceSpan(this, R.style.style_bct_detail_small_text), end, defeatString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			defeatText.setText(defeatSpans);
		} catch (Exception e) {
			// Reached when a span range is invalid, for example when the digits aren't found
			// (start −1) or the number ends the text so end passes its length. Both texts then
			// fall back to plain formatting without spans.
			likesText.setText(String.format(protoLike, likeNum));
			defeatText.setText(String.format(protoDefeat, defeatNum));
		}
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.DetailsActivity");
		super.onResume();
		// Each resume logs an event under the leaderboard or me name chosen by type. It then
		// starts the duration timer that the matching stop in onPause ends.
		Map<String, String> summary = new HashMap<String, String>();
		summary.put("onresume", "onresume");
		if (type == 0){
			EventLogger.logEvent(getApplicationContext(), "challengeActivity_leaderboard_details", summary);
		} else {
			EventLogger.logEvent(getApplicationContext(), "challengeActivity_me_details", summary);
		}
		DurationLogger.startTimer("challengeActivity_detail_time");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		DurationLogger.stopTimer(getApplicationContext(), "challengeActivity_detail_time");
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.DetailsActivity");
		super.onStart();
	}
}
