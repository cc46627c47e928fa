/*
 * Shows the post-save share screen for makeup, cutting the shared overlay layout down to one
 * continue-makeup button plus back and camera icons. onCreate reads the image Uri and path from
 * the launching intent, builds the views and then asks for a native ad into the overlay's ad area.
 * Navigation choices go back to the caller as a RESULT_OK intent whose "toback" extra names the
 * activity class to return to, after which the screen finishes. onStart plays a list scroll hint
 * only while the "share_scroll" preference flag is still 0, and onDestroy releases the overlay and
 * hides ads.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.main.NativeAdLoader;
import com.melnetor.stat.MakeupEventStat;
import com.melnetor.stat.PageEventStat;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.ufotosoft.share.ui.widget.ShareOverlayView;

public class MakeupShareActivity extends BaseActivity {

    /**
     * Created in onCreate once the Facebook SDK has been initialised.
     */
    CallbackManager callbackManager;

    private LinearLayout beautyContestLayout = null;
    private LinearLayout makeupLayout = null;
    private LinearLayout leftLayout = null;
    private LinearLayout rightLayout = null;
    private ImageView leftIcon = null;
    private TextView leftText = null;

    private LinearLayout buttonLayout;

    private Uri imageUri;
    private String imagePath;

    /**
     * Refreshed from the system always-finish-activities setting on every onResume; stays 0 below
     * API 17 or when Settings.Global cannot be loaded.
     */
    private int alwaysFinishSetting = 0;

    ImageView backImage;
    ImageView cameraImage;

    ShareOverlayView overlayView;
    private View adSplitArea = null;

    /**
     * Taken from the "share_from_activity" extra, 1 when the extra is absent, and handed to the
     * overlay.
     */
    private int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.MakeupShareActivity");
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_share);
        // The Uri comes from the intent data and the path from an extra; either may be null, and
        // the path is stored in app temp data under "path" as it is.
        imageUri = getIntent().getData();
        imagePath = getIntent().getStringExtra("share_Image_Path");
        appEnvironment.setAppTempData("path", imagePath);

        fromActivity = getIntent().getIntExtra("share_from_activity", 1);

        // initViews must run before loadAd, because loadAd reads overlayView.getAdRootView() and
        // overlayView is only assigned inside initViews.
        initViews();

        loadAd();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.share_back_image);
        cameraImage = (ImageView) findViewById(R.id.share_camera_image);

        overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);
        overlayView.setFromActivity(fromActivity);
        overlayView.setReturnHandler(returnHandler);
        overlayView.setShareInfo(imagePath, imageUri);

        // These overlay sections are hidden so that only the save notice, the share list and the
        // single button remain on this screen.
        overlayView.findViewById(R.id.linearlayout_floaticon).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_ratingus).setVisibility(View.GONE);
        overlayView.findViewById(R.id.try_something_new_relativelayout).setVisibility(View.GONE);

        overlayView.findViewById(R.id.share_propaganda_imageview).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_grid_layout).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_button_facebook).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_button_whatsapp).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_button_layout).setVisibility(View.GONE);
        overlayView.findViewById(R.id.linearlayout_invite_ads).setVisibility(View.GONE);
        overlayView.findViewById(R.id.view_divider).setVisibility(View.GONE);


        buttonLayout = (LinearLayout) overlayView.findViewById(R.id.button_layout);
        // Clearing the container first means it holds only the views inflated from have_two_button
        // next.
        buttonLayout.removeAllViews();
        View.inflate(this, R.layout.have_two_button, buttonLayout);
        View view_center = buttonLayout.findViewById(R.id.view_center);
        View view_center2 = buttonLayout.findViewById(R.id.view_center2);
        RelativeLayout rl_centerbtns_layout = (RelativeLayout) buttonLayout.findViewById(R.id.rl_centerbtns_layout);

        leftLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_left);
        rightLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_right);
        beautyContestLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_beautycontest);
        makeupLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_makeup);
        leftIcon = (ImageView) buttonLayout.findViewById(R.id.iv_left);
        leftText = (TextView) buttonLayout.findViewById(R.id.tv_left);

        // Ripple drawables exist only from Lollipop (API 21), so older devices keep the layout's
        // default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            cameraImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        overlayView.findViewById(R.id.save_succeed_layout).setVisibility(View.VISIBLE);
        //button filter
        rl_centerbtns_layout.removeView(rightLayout);
        rl_centerbtns_layout.removeView(view_center);
        rl_centerbtns_layout.removeView(view_center2);
        rl_centerbtns_layout.removeView(makeupLayout);

        // The left button is relabelled to continue makeup, and its click returns to the makeup
        // activity.
        leftIcon.setImageResource(R.drawable.ic_continue_makeup_selector);
        leftText.setText(getString(R.string.makeup_name));

        // The beauty contest row and the others row are removed completely rather than hidden.
        buttonLayout.removeView(beautyContestLayout);
        View others_layout = buttonLayout.findViewById(R.id.ll_others);
        buttonLayout.removeView(others_layout);

        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MakeupEventStat.onEvent(getApplicationContext(), "share_makeup_continue_click");
                returnToActivity("com.solmevia.photo.makeup.MakeupActivity");
            }
        });

        cameraImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnToActivity("com.solmevia.photo.MainActivity");
                finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        overlayView.setScrollHintEnabled(true);
    }

    /**
     * The caller reads the class name in "toback" to decide where to go; finish() here ends the
     * screen, so click handlers need not finish it themselves.
     */
    protected void returnToActivity(String activity){
        Intent data = new Intent();
        data.putExtra("toback", activity);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.MakeupShareActivity");
        super.onStart();
        //scroll once
        SharedPreferences sp = getSharedPreferences("share_scroll",MODE_PRIVATE);
        int isScroll = sp.getInt("isScroll",0);

        if(isScroll == 0){
            animateScrollHint();
        }
        sp.edit().putInt("isScroll",1).apply();
    }

    /**
     * Two delayed posts on the activity's handler: at 800 ms the list scrolls toward its end, and
     * at 1500 ms it scrolls back to position 0, so the items slide out and return once.
     */
    private void animateScrollHint() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                //滚动到列表末尾
                overlayView.recyclerView.smoothScrollToPosition(overlayView.adapter.getItemCount());
            }
        },800);


        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                overlayView.recyclerView.smoothScrollToPosition(0);
            }
        },1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.MakeupShareActivity");
        super.onResume();
        try {
            // Settings.Global exists only from API 17; the catch covers devices where the class
            // still cannot be loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alwaysFinishSetting = Settings.Global.getInt(getContentResolver(),
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        PageEventStat.onEvent(this.getApplicationContext(), "share_onresume");

    }
    /**
     * Given to the overlay so that its messages are accepted but have no effect on this screen.
     */
    private Handler returnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 此页面不处理返回消息
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, releasing the overlay and then hiding any native ad.
        overlayView.release();
        NativeAdLoader.hideAds();
    }


    /**
     * Nothing is requested when the app is ad-free. On success the ad root and split area become
     * visible and the divider is made INVISIBLE, so it keeps its space; on failure the views are
     * left as they are.
     */
    private void loadAd(){
        adSplitArea = findViewById(R.id.ad_splite_area);
        if(!AppConfig.getInstance().isAdFree()) {
            NativeAdLoader.show(this, overlayView.getAdRootView(), new AdManager.LoadListener() {

                @Override
                public void onLoaded() {//加载成功

                    overlayView.getAdRootView().setVisibility(View.VISIBLE);
                    adSplitArea.setVisibility(View.VISIBLE);
                    findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);

                }

                @Override
                public void onFailed() {//加载失败
                }

            });

        }
    }
}
