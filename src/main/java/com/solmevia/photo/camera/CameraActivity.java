/*
 * Runs the camera screen. A background thread opens the camera and posts message 8199, whose
 * handler restores any saved parameters and calls startPreview. startPreview sizes the preview and
 * queues frame buffers, and onPreviewFrame passes each frame to the filter view. A shot runs
 * through takePicture, then an optional countdown and autofocus, then capturePhoto, onPictureTaken
 * and savePicture. savePicture hands the JPEG to the fast-selfie saver, to the
 * rotation-calibration dialog, to the single-photo editor, or to the collage flow. cameraWrapper
 * and cameraState are shared by the UI thread and the opening thread, and startPreview and
 * releaseCamera change them under cameraLock. The preview can only start once both the camera is
 * open and a surface exists.
 */
package com.solmevia.photo.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageSession;
import com.melnetor.collage.CollageStorage;
import com.melnetor.event.EventLogger;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.util.AppInitHelper;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.CameraResourceManager;
import com.melnetor.util.CameraUtils;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityHelper;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.ExifHelper;
import com.melnetor.util.GalleryThumbnailManager;
import com.melnetor.util.LogHelper;
import com.melnetor.util.MediaStoreSaver;
import com.melnetor.util.OrientationSmoother;
import com.melnetor.util.PermissionHelper;
import com.melnetor.util.ShortcutCreator;
import com.melnetor.util.ToastHelper;
import com.melnetor.util.camera.CameraWrapper;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.dialog.DialogFactory;
import com.solmevia.photo.thumbnail.ThumbnailLoader;
import com.solmevia.photo.thumbnail.ThumbnailResult;
import com.solmevia.photo.camera.display.PreviewSizeIsometricView;
import com.solmevia.photo.editor.CollageActivity;
import com.solmevia.photo.editor.PreEditorActivity;
import com.solmevia.photo.setting.FastSelfieSaver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own callback for autofocus, JPEG delivery, preview frames, the shutter and
 * touch gestures, so the camera and the touch overlay call straight back into the methods below.
 */
public class CameraActivity extends BaseActivity implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback,
        Camera.ShutterCallback, TouchControlView.TouchControlListener {

    /**
     * The control panel built once in initCameraPanel. Most methods here use it without a null
     * check, so they rely on initViews having already run in onCreate.
     */
    public CameraViewMode cameraPanel;
    public ContentResolver contentResolver;

    /**
     * A full-screen overlay that lights up white for shutter feedback, or brighter for the
     * front-camera screen flash.
     */
    private View flashView;
    private FastSelfieSaver fastSelfieSaver;
    private WaveView thumbnailWaveView;
    private Dialog tipsDialog;
    private View helpView;
    private ImageView helpImage;
    private TranslateAnimation helpAnimation;
    private TranslateAnimation helpAnimationReverse;
    /**
     * The countdown for delayed capture. It is built in initViews and reports back through
     * delayCallback.
     */
    public DelayTimer delayTimer;
    /**
     * The overlay that draws the active preview rectangle. Touch focus and the editor's top offset
     * are both read from it.
     */
    public PreviewSizeIsometricView isometricPreview;

    /**
     * The shared configuration singleton. prefs below refers to the same instance.
     */
    protected AppConfig appSettings = AppConfig.getInstance();
    /**
     * The id of the camera to open. The value 1 equals CAMERA_FACING_FRONT, so every cameraId == 1
     * test below means the front camera.
     */
    protected int cameraId = 1;

    /**
     * Set by CameraOpenThread, which may run off the UI thread, and read on the UI thread. It is
     * null while no camera is open.
     */
    private CameraWrapper cameraWrapper = null;
    /**
     * Non-null from the moment an open starts until the 8199 handler or the failure path clears
     * it. isOpeningCamera reports exactly this.
     */
    private CameraOpenThread cameraOpenThread = null;
    private SurfaceLayout surfaceLayout = null;
    public FilterView filterView = null;

    /**
     * The raw device orientation from orientationCallback. It is read only when a shot is taken,
     * to compute the picture rotation.
     */
    public int deviceOrientation = 0;
    /**
     * The value last given to the camera as display orientation in configureDisplay.
     */
    public int displayOrientation = 0;
    /**
     * The JPEG rotation worked out in capturePhoto. getFilterDegree later derives the editor's
     * filter angle from it.
     */
    public int pictureOrientation = 0;

    /**
     * Camera parameters saved when the camera is released. The 8199 handler applies them to the
     * reopened camera and then clears them.
     */
    private Camera.Parameters lastParameters = null;
    /**
     * Feeds device orientation into deviceOrientation through orientationCallback. It is enabled
     * in onResume and disabled in onPause.
     */
    private OrientationHelper orientationHelper = null;

    // 0 idle, 1 previewing, 2 focusing, 3 capturing, 4 focused, 5 capture once focused
    public int cameraState = 0;

    /**
     * Both size pickers keep only sizes whose width-to-height or height-to-width ratio lies within
     * 0.001 of 4:3.
     */
    private double targetAspectRatio = 4.0 / 3.0;

    public View ratioTransformView = null;
    /**
     * An index into flashModes. It is read in startPreview, needsFlash and the capture analytics.
     */
    int flashModeIndex = 0;
    /**
     * Only off and on are offered. For the front camera, "on" means a screen flash or the torch
     * rather than a real flash.
     */
    private String[] flashModes = new String[]{Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON};
    private RelativeLayout delayTimeLayout = null;
    public MyRotateTextView delayTimeText = null;
    /**
     * True when the running countdown should end in a shot. It is cleared when the user cancels
     * the countdown with back.
     */
    private boolean pendingCapture = false;
    /**
     * The number of shots sent to the editor or completed as collages. finish reports it.
     */
    private int captureCount = 0;
    private RelativeLayout viewfinderPanel = null;
    protected RectF faceRect = null;
    public boolean startedFromIntent = false;
    public boolean shortcutFlag = false;
    public boolean firstLaunch = AppConfig.getInstance().isFirstLaunch();
    public boolean fromWeb = false;
    public boolean useFileOutput = false;
    /**
     * The system brightness read before the front screen flash raises the window brightness.
     * onPictureTaken restores it.
     */
    private int savedBrightness = 0;
    /**
     * Chooses between buffer-based and plain preview callbacks. It is set in startPreview from a
     * device feature check.
     */
    private boolean useBufferedCallback = false;
    protected FocusManager focusManager = null;
    private Dialog galleryShortcutDialog = null;
    private boolean rotateEnabled = true;
    float rotationDegrees = 0;
    Bitmap previewBitmap = null;
    private int shareReturnType = 0;
    public boolean isStopped = false;
    public boolean cameraReleased = false;

    /**
     * Together with cameraReleased, this decides whether onResume opens the camera again.
     */
    boolean cameraOpenNeeded = true;
    /**
     * Null until the surface is created and again after it is destroyed. startPreview attaches
     * whatever holder is stored here.
     */
    private SurfaceHolder surfaceHolder = null;
    public PreviewRectController previewRectController = null;
    private boolean helpShown = false;
    /**
     * Three preview buffers, each sized width*height*3/2 bytes, which is 12 bits per pixel. A
     * 960x720 preview needs 1,036,800 bytes per buffer.
     */
    byte[][] previewBuffers = null;
    /**
     * The buffer currently queued. nextPreviewBuffer moves it through 0, 1, 2 and back to 0.
     */
    int bufferIndex = 0;
    public AppConfig prefs = AppConfig.getInstance();
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * The lock shared by startPreview and releaseCamera, so the preview is never started while the
     * same camera is being released.
     */
    private Object cameraLock = new Object();

    /**
     * Records the latest device orientation so that a shot can be rotated upright.
     */
    private OrientationHelper.OrientationCallback orientationCallback = new OrientationHelper.OrientationCallback() {

        @Override
        public void onOrientationChanged(int orientation) {
            CameraActivity.this.deviceOrientation = orientation;
            Log.e("mrk", "orientation:" + CameraActivity.this.deviceOrientation);
        }
    };

    /**
     * Set while a shot is in progress. Touch capture ignores taps while it is set. It is cleared
     * on resume, after a collage cell is taken, and when a fast-selfie save ends.
     */
    public boolean captureBusy = false;
    /**
     * When set with more than one cell, each shot fills one collage cell instead of opening the
     * single-photo editor.
     */
    public CollageSession collageSession = null;

    /**
     * Per-app capture settings: beauty level, delay, touch capture and the current filter index.
     */
    CameraHelper captureSettings;
    /**
     * The collage cell the next shot fills. It advances after each shot and is set to the chosen
     * cell on a retake.
     */
    public int collageIndex = 0;
    /**
     * Each per-cell array below is sized to the collage's cell count in handleCollageShot, filled
     * at collageIndex, and sent to CollageActivity as one extra.
     */
    private float[] strengthValues = null;
    private float[] blurValues = null;
    private float[] vignetteValues = null;
    private float[] brightnessValues = null;
    private float[] beautyValues = null;
    private boolean[] mirrorValues = null;
    private int[] filterDegreeValues = null;
    private String[] filterNames = null;
    private Uri[] captureUris = null;
    private float[][] particleValues = null;
    private int[] cameraIds = null;
    private RectF[] faceRects = null;
    /**
     * True when CollageActivity asked for one cell to be taken again. That single shot then
     * returns straight to the collage.
     */
    public boolean isRetake = false;
    public boolean hideCollageEntry = false;
    /**
     * Counts retakes within one collage round and is sent along with the collage. A new full round
     * resets it.
     */
    private int retakeTimes = 0;

    /**
     * The smoothed orientation that drives control rotation. OrientationSmoother combines each new
     * reading with this previous value.
     */
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int pendingOrientation = 0;

    /**
     * Posted one second after a tap-to-focus succeeds, to put the focus manager back to its
     * default. The 8199 handler also runs it directly when no parameters were saved.
     */
    private Runnable focusResetTask = new Runnable() {

        @Override
        public void run() {
            if(CameraActivity.this.focusManager != null) {
                CameraActivity.this.focusManager.resetFocus(CameraActivity.this.cameraWrapper);
            }
        }
    };
    /**
     * Drives the countdown display, and fires the deferred shot when the count runs out.
     */
    private DelayTimer.DelayCallback delayCallback = new DelayTimer.DelayCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onTick(int remainingSeconds) {

            // A positive count shows the number and pulses it; a tick of 2 shows "2". A tick with
            // no time left hides the counter and hands over to takePicture, which checks the timer
            // state again.
            if(remainingSeconds > 0) {
                delayTimeLayout.setVisibility(View.VISIBLE);
                delayTimeText.setText("" + remainingSeconds);
                CameraActivity.this.pulseView(delayTimeText);
            } else {
                if(pendingCapture) {
                    takePicture();
                }
                delayTimeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDelayFinished() {
            // Clears the counter and closes any open panel overlays when the delay completes.
            delayTimeLayout.setVisibility(View.GONE);
            cameraPanel.hideOverlays();

        }

        @Override
        public void onDelayCancelled() {
        }

        @Override
        public boolean isRunningInBackground() {
            return false;
        }

        @Override
        public boolean canCapture() {
            return true;
        }
    };
    /**
     * Loads the newest gallery image for the thumbnail button. It runs on ThumbnailLoadThread.
     */
    ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    protected ThumbnailLoadThread thumbnailThread;
    /**
     * Rotates the on-screen controls to follow the device. It is created in initViews and enabled
     * only between onResume and onPause.
     */
    private OrientationEventListener mOrientationEventListener;

    /**
     * Reads how the screen was launched: an image-capture intent, a web request, the settings
     * calibration, or a normal start. It then starts opening the camera if permission is already
     * granted, builds the views, and applies any filter or collage request carried in the intent.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        // The launch trace gets its timestamp before anything else runs in onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.super.photo.camera.CameraActivity");

        forceLtrLayout = true;

        super.onCreate(savedInstanceState);
        CommonUtil.init(getApplicationContext());
        captureSettings = CameraHelper.getInstance(getApplicationContext());

        // Display width and height are stored in the shared config for layout code elsewhere.
        Display display = getWindowManager().getDefaultDisplay();
        prefs.displayWidth = display.getWidth();
        prefs.displayHeight = display.getHeight();
        prefs.putLong("last_enter_time", System.currentTimeMillis());
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        fromWeb = getIntent().getBooleanExtra("from_web", false);
        boolean imageCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);

        if(imageCaptureIntent) {
            EventLogger.logEvent(getApplicationContext(), "third_party_capture");
        }

        // For external capture requests, the target URIs are collected here. There may be one from
        // ClipData and one from EXTRA_OUTPUT, or a generated file for web requests. Result
        // handling later checks whether exactly two were collected.
        if(imageCaptureIntent || fromWeb) {
            startedFromIntent = true;
            // Intent.getClipData exists from API 16, which is the first level above
            // ICE_CREAM_SANDWICH_MR1.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if(intent.getClipData() != null) {
                    appSettings.addCaptureUri(intent.getClipData().getItemAt(0).getUri());
                }
            }

            Uri  output = null;
            if(intent.getExtras() != null) {
                output = intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            }

            // A web request always gets a new file named from the current time, in place of any
            // EXTRA_OUTPUT it carried.
            if(getIntent().getBooleanExtra("from_web", false)) {
                long t = System.currentTimeMillis();
                String filePath = CameraUtils.createFileName(t);
                output = Uri.fromFile(new File(filePath));
            }
            if(output != null) {
                appSettings.addCaptureUri(output);
            }
        } else {

            // A normal launch offers the gallery shortcut, then resets the capture mode and clears
            // URIs left over from an earlier external request.
            showGalleryShortcutIfNeeded();
            appSettings.setCaptureMode(1);
            appSettings.clearCaptureUris();
        }
        // A launch from settings runs the rotation calibration. Only camera ids 0 and 1 are
        // accepted, and the tips dialog leads to a file capture and then the adjust dialog.
        if(!TextUtils.isEmpty(intent.getStringExtra("is_from_setting"))) {

            int id = intent.getIntExtra("cameraID", 1);
            switch(id) {
                case 0:
                case 1:
                    cameraId = id;
                    showTipsDialog();
                    break;
                default:

                    break;
            }
        }

        prefs.cameraStartedFromIntent = startedFromIntent;
        // With permission already granted the camera opens here on a background thread. Otherwise
        // onRequestPermissionsResult opens it when request code 1 is granted.
        if(PermissionHelper.checkCameraPermission(CameraActivity.this)) {
            cameraOpenNeeded = true;
            cameraOpenThread = new CameraOpenThread();
            cameraOpenThread.start();
        }

        Analytics.init(this);

        boolean isFirstStart = prefs.isFirstStart();
        // Setup and tracking run only when this is not the first start. Tracking is also skipped
        // when the screen was reached from home.
        if(!isFirstStart) {
            CommonUtil.setup();

            if(!getIntent().getBooleanExtra("from_home_to_camera", false)) {
                AppInitHelper.initTracking(this);
                AppInitHelper.initDeferred(getApplicationContext());
            }
        }

        contentResolver = getContentResolver();

        appSettings.showWatermark = false;

        // The watermark animation shows when the watermark was just reset, which also zeroes the
        // stored count, or when the stored count is still 0.
        if(appSettings.isFlagSet("watermark_anim")) {
            SharedPreferences waterPreferences = getSharedPreferences("water", Context.MODE_PRIVATE);

            if(appSettings.isWatermarkReset) {
                appSettings.showWatermark = true;

                    waterPreferences.edit().putInt("count", 0).apply();

            } else {
                int count = waterPreferences.getInt("count", 0);

                if(count == 0) {
                    appSettings.showWatermark = true;

                }
            }
        }

        if(appSettings.showWatermark) {
            appSettings.setWatermarkState(1);
        }

        // The layout must be inflated before the orientation helper and initViews look up views
        // inside it.
        setContentView(R.layout.activity_camera);

        orientationHelper = new OrientationHelper(getApplicationContext(), this);
        orientationHelper.setCallback(orientationCallback);

        AppInitHelper.initAppState(getApplicationContext());
        AppInitHelper.initWithCallback(this, new AppInitHelper.InitCallback() {
        });

        initViews();

        // This needs cameraPanel, so it has to come after initViews.
        applyShopFilterIntent();

        // Read now but acted on only by message 32769, once the filter view reports ready.
        shareReturnType = intent.getIntExtra("shareActivityReturnType", 0);

        if(getIntent().getBooleanExtra("filter_use", false)) {

            cameraPanel.refreshFilterItems();
            cameraPanel.showFilterPanel();

        }

        if(getIntent().getBooleanExtra("collage_use", false)) {

            // The collage button is clicked one second later, presumably so the panel is laid out
            // first; after that the emoji filter is selected.
            handler.postDelayed(new Runnable() {
                public void run() {

                    findViewById(R.id.camera_btn_collage).callOnClick();
                    cameraPanel.selectEmojiFilter();
                }
            }, 1000);
        }

    }

    /**
     * The gallery shortcut is offered only when none exists yet and the config flag allows it.
     */
    protected void showGalleryShortcutIfNeeded() {
        if(!ShortcutCreator.hasShortcut(this)
                && prefs.isFlagSet("SP_KEY_VERSION_SHORTCUT_GALLERY")) {
            showGalleryShortcutDialog();
        }
    }

    /**
     * The cancel button only closes the dialog. The confirm button closes it and then creates the
     * shortcut.
     */
    private void showGalleryShortcutDialog() {
        galleryShortcutDialog = DialogFactory.create(this, null, getResources().getString(R.string.str_message_galleryshortcut),
                getResources().getString(R.string.str_canceltxt_galleryshortcut), getResources().getString(R.string.str_oktxt_galleryshortcut),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(galleryShortcutDialog != null) {
                            galleryShortcutDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(galleryShortcutDialog != null) {
                            galleryShortcutDialog.dismiss();
                        }
                        createGalleryShortcut();
                    }
                });

        // The confirm text gets no background and a grey colour.
        TextView confirmView = (TextView) galleryShortcutDialog.findViewById(R.id.alter_dialog_confirm);
        confirmView.setBackgroundDrawable(null);
        confirmView.setTextColor(Color.parseColor("#c8c8c8"));

        galleryShortcutDialog.show();
    }

    /**
     * The home-screen shortcut starts the gallery's shortcut activity with the "short_cut" extra
     * set.
     */
    private void createGalleryShortcut() {
        ComponentName comp = new ComponentName(getPackageName(), "com.melnetor.gallery.ShortCutEmptyActivity");

        final Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(comp);
        shortcutIntent.putExtra("short_cut", true);

        new ShortcutCreator().create(this, getString(R.string.shortcut), shortcutIntent, R.drawable.gallery_shortcut_icon, false);
    }

    /**
     * Shows the calibration shot at about 100x133 dp, turned upright by its EXIF rotation and
     * mirrored to match a mirrored front preview. Each rotate tap adds 90 to rotationDegrees, so
     * three taps record 270 and four record 0. Done stores that angle for the camera and returns
     * RESULT_OK. Close and cancel return RESULT_CANCELED.
     */
    public void showPhotoAdjustDialog(final String path, int degree) {
        Log.e("camera_degree", degree + "");

        // The tips dialog that led here is closed first, because this dialog takes its place.
        if(tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }

        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_adjust);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The dialog is 85% of the screen width, for example 918 px on a 1080 px screen.
        lp.width = (int) (appSettings.screenWidth * 0.85);
        dialogWindow.setAttributes(lp);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView imageView = (ImageView) dialog.findViewById(R.id.adjust_dialog_image);

        previewBitmap = BitmapLoader.loadBitmap(path, DensityHelper.dpToPx(getApplicationContext(), 100), DensityHelper.dpToPx(getApplicationContext(), 133));

        try {
            Matrix matrix = new Matrix();

            ExifInterface exif = new ExifInterface(path);
            int tagRotateDegrees = ExifHelper.getExifRotation(exif);
            if(tagRotateDegrees != 0) {
                matrix.setRotate(tagRotateDegrees);
            }
            // The flip is applied after the EXIF rotation, so the thumbnail shows what the
            // mirrored front preview showed.
            if(cameraId == 1 && filterView.isMirrored()) {
                matrix.postScale(-1, 1);
            }
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(previewBitmap);

        } catch(IOException e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        } else {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        dialog.findViewById(R.id.adjust_dialog_rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // rotateEnabled blocks a second tap while the bitmap is being rebuilt.
                    if(rotateEnabled && previewBitmap != null) {

                        rotateEnabled = false;

                        rotationDegrees = (rotationDegrees + 90) % 360;

                        Matrix matrix = new Matrix();

                        // With mirroring on, the 90-degree turn sits between two flips. The image
                        // on screen stays mirrored while the unmirrored picture under it turns by
                        // the same +90 that rotationDegrees records.
                        if(cameraId == 1 && filterView.isMirrored()) {
                            matrix.setScale(-1, 1);
                        }
                        matrix.postRotate(90);
                        if(cameraId == 1 && filterView.isMirrored()) {
                            matrix.postScale(-1, 1);
                        }
                        previewBitmap = Bitmap
                                .createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
                        imageView.setImageBitmap(previewBitmap);
                        rotateEnabled = true;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.findViewById(R.id.adjust_dialog_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The angle is saved only while the preview bitmap still exists. It is recycled
                // first, since the dialog is closing.
                if(previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;

                    Log.d("camera_degree", "click done : " + rotationDegrees);

                    appSettings.saveRotation(cameraId, rotationDegrees);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.adjust_dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;

                }
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();

                setResult(RESULT_CANCELED);
                finish();

            }
        });

        dialog.show();
    }

    /**
     * Explains the calibration. Start captures straight to a private file by setting useFileOutput
     * before takePicture. Close and cancel end the activity with RESULT_CANCELED.
     */
    public void showTipsDialog() {

        tipsDialog = new Dialog(CameraActivity.this, R.style.Theme_dialog);
        tipsDialog.setContentView(R.layout.dialog_tips);

        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = tipsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = (int) (appSettings.screenWidth * 0.85);

        dialogWindow.setAttributes(lp);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        } else {
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        tipsDialog.findViewById(R.id.tips_dialog_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useFileOutput = true;
                takePicture();
                // The dialog is hidden rather than dismissed, so showPhotoAdjustDialog can still
                // dismiss it and clear the field.
                tipsDialog.hide();

            }
        });

        tipsDialog.findViewById(R.id.tips_dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

                setResult(RESULT_CANCELED);
                finish();
            }
        });

        tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

        });

        tipsDialog.show();
    }

    private void applyShopFilterIntent() {
        // 打开指定滤镜

        if(getIntent().getBooleanExtra("shopNewFilterEn", false)) {
            // The filter list is refreshed before the panel is shown, so newly bought filters
            // appear in it. The panel is opened only if it is currently gone.
            cameraPanel.refreshFilterItems();
            if(cameraPanel.filterPanel.getVisibility() == View.GONE) {
                cameraPanel.showFilterPanel();
            }
        }

    }

    /**
     * Back first cancels a running countdown, then closes the help overlay, then lets the panel
     * close its own overlays. Only when none of these apply does the activity handle back itself.
     */
    @Override
    public void onBackPressed() {
        cameraPanel.hideOverlays();
        if(delayTimer.isCounting()) {
            pendingCapture = false;
            delayTimeLayout.setVisibility(View.GONE);
            delayTimer.cancel();
        } else if(helpView.getVisibility() == View.VISIBLE) {
            helpView.setVisibility(View.GONE);
        } else if(!cameraPanel.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Everything the camera touches is torn down here. The opening thread is joined first so it
     * cannot set cameraWrapper after the release, and pending reopen and readiness messages are
     * removed.
     */
    @Override
    protected void onPause() {

        if(handler != null) {
            handler.removeCallbacks(focusResetTask);
        }

        cameraPanel.onPause();
        FilterManager.release();
        CollageStorage.getInstance(appSettings.appContext).flush();
        flashView.setVisibility(View.GONE);

        //waiting for thread finish
        if(cameraOpenThread != null && cameraOpenThread.isAlive()) {
            // Without the join, an open still in progress could finish after this method and leave
            // a camera held while the activity is paused.
            CommonUtil.joinThread(cameraOpenThread);
        }
        // A queued 8199 would otherwise restart the preview after the camera is released below. A
        // queued 32769 would keep polling the filter view.
        handler.removeMessages(8199);
        handler.removeMessages(32769);

        if(cameraWrapper != null) {
            releaseCamera();
            // These parameters are kept so the 8199 handler can apply them once the camera is
            // reopened on resume.
            lastParameters = cameraWrapper.getParameters();
            CameraResourceManager.getInstance().release();
            previewBuffers = null;
            cameraWrapper = null;
            // Setting cameraReleased tells onResume to open the camera again.
            cameraReleased = true;
        }
        orientationHelper.disable();
        if(delayTimer != null && delayTimer.isCounting()) {
            delayTimer.cancel();
        }

        filterView.pause();

        clearKeepScreenOn();
        super.onPause();

        if(mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

    }

    /**
     * Reopens the camera only if onPause or the settings path released it. The first resume after
     * onCreate leaves cameraReleased false and skips this, because onCreate already started an
     * open.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.super.photo.camera.CameraActivity");

        cameraPanel.onResume();

        // Any shot interrupted by the pause no longer blocks touch capture.
        captureBusy = false;
        Log.d("DelayCaptureThread", "on resume");

        if(ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraOpenNeeded = true;
        }

        if(cameraReleased && cameraOpenNeeded) {
            cameraOpenNeeded = false;
            cameraOpenThread = new CameraOpenThread();
            cameraOpenThread.start();
            cameraReleased = false;
        }

        orientationHelper.enable();
        // Reloads the gallery thumbnail, since photos may have changed while the screen was away.
        startThumbnailLoad();

        BeautyUtil.beautifyUnInit();
        BeautyUtil.setBeautifyEnabled(false);

        filterView.resume();

        keepScreenOn();

        super.onResume();

        if(mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }

        // Starts the 32769 loop, which re-posts itself until the filter view is ready.
        handler.sendEmptyMessage(32769);

    }

    /**
     * The panel's resources are freed and the session's shot count is reported before the activity
     * closes.
     */
    @Override
    public void finish() {
        if(cameraPanel != null) {
            cameraPanel.releaseResources();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("capture_count", captureCount + "");

        Analytics.trackEvent(appSettings.appContext, "camera_count_capture", map);
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Connects the views to their controllers: the focus manager and its view, the surface
     * callbacks, the touch controller, help, the panel, the preview-rectangle listener and the
     * orientation listener. Finally it waits for gallery thumbnails that are still loading.
     */
    public void initViews() {
        focusManager = new FocusManager(getApplicationContext());
        FocusRenderView focusView = (FocusRenderView) findViewById(R.id.focus_render_view);
        focusManager.setFocusView(focusView);
        surfaceLayout = (SurfaceLayout) findViewById(R.id.surfaceview_layout);
        filterView = (CameraFilterView) findViewById(R.id.filter_view);

        filterView.setScaleToFit(true);
        flashView = findViewById(R.id.flash_view);
        ratioTransformView = findViewById(R.id.ratio_transform_view);

        delayTimer = new DelayTimer(delayCallback);
        delayTimeLayout = (RelativeLayout) findViewById(R.id.rl_delaytime_root);

        delayTimeText = (MyRotateTextView) findViewById(R.id.delay_time);

        surfaceLayout.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // Joining the opening thread makes sure cameraWrapper is either set or has failed
                // before it is tested. If the 8199 handler also reaches startPreview, one of the
                // two calls returns early because cameraState is no longer 0.
                CommonUtil.joinThread(cameraOpenThread);
                if(cameraWrapper != null) {
                    startPreview();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // On a size or format change the current holder is attached to the open camera
                // again.
                surfaceHolder = holder;
                if(cameraWrapper != null) {
                    cameraWrapper.setPreviewDisplay(surfaceHolder);
                }
                LogHelper.log("CameraActivity", "surfaceChanged");
            }
        });

        TouchControlView touchController = (TouchControlView) findViewById(R.id.touch_controller);
        touchController.setSwipeEnabled(true);
        touchController.setTapEnabled(true);
        touchController.setTouchControlListener(this);

        isometricPreview = (PreviewSizeIsometricView) findViewById(R.id.isometric_preview);

        initHelpAnimations();
        initCameraPanel();
        // The stored beauty level is scaled by 0.25, so level 2 gives a strength of 0.5.
        filterView.setBeauty(0.25f * captureSettings.getBeautyLevel());
        RelativeLayout panelContainer = (RelativeLayout) findViewById(R.id.load_camera_pannelr_rl);
        panelContainer.addView(cameraPanel.getRootView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        showHelpIfNeeded();

        viewfinderPanel = (RelativeLayout) findViewById(R.id.camera_panel_viewfinder);

        FilterView.PreviewRectListener listener = new FilterView.PreviewRectListener() {

            // Aims focus at the drawn preview rectangle, shows the overlay, and lays out the
            // bottom controls in the space left below the rectangle. For example, a 1920 px screen
            // with a rectangle at top 0 and 1440 high leaves 480 px. Auto-adjust is on only when
            // the rectangle touches the top.
            @Override
            public void onPreviewRectDone(RectF rectF) {
                focusManager.setFocusArea(rectF);
                isometricPreview.setVisibility(View.VISIBLE);
                isometricPreview.setPreviewRect(rectF);
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                int height = dm.heightPixels;

                int bottom = (int) (height - rectF.height() - rectF.top);
                cameraPanel.layoutBottomList(bottom, (int) rectF.height(), height);
                if(rectF.top == 0) {
                    cameraPanel.setAutoAdjust(true);
                } else {
                    cameraPanel.setAutoAdjust(false);
                }
            }
        };

        previewRectController = new PreviewRectController(surfaceLayout, filterView, handler);
        // Only one source reports the preview rectangle: the filter view when the controller is
        // enabled, otherwise the controller itself.
        if(previewRectController.isEnabled()) {
            filterView.setPreviewDisplayRectDoneListener(listener);
        } else {
            previewRectController.setListener(listener);
        }

        mOrientationEventListener = new OrientationEventListener(CameraActivity.this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // An unknown reading, as when the device lies flat, leaves the controls as they
                // are.
                if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                lastOrientation = OrientationSmoother.smooth(orientation, lastOrientation);
                applyOrientation();
            }
        };

        thumbnailWaveView = (WaveView) findViewById(R.id.gallery_thumbnail_waveview);
        // If gallery thumbnails are still loading, the UI thread waits here until they finish.
        if(GalleryThumbnailManager.getInstance(getApplicationContext()).isLoading()) {

            try {
                GalleryThumbnailManager.getInstance(getApplicationContext()).waitLoading();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Help is shown when the launch action is not ACTION_MAIN, or when helpFromHome is set. In
     * both cases the camera help flag must also be set.
     */
    protected void showHelpIfNeeded() {
        boolean startFromHome = getIntent().getAction() == Intent.ACTION_MAIN;
        if((!startFromHome || prefs.helpFromHome) && prefs.isFlagSet("help_camera")) {
            helpView.setVisibility(View.VISIBLE);
            helpImage.startAnimation(helpAnimation);
        }
    }

    /**
     * Turns every panel control and the thumbnail wave view to the smoothed orientation.
     */
    protected void applyOrientation() {
        cameraPanel.rotateAllViews(lastOrientation);
        Log.v("CameraActivity", "setChangeOrientation:" + lastOrientation);
        thumbnailWaveView.setOrientation(lastOrientation);
    }

    /**
     * The panel is built only once, even if this is called again.
     */
    protected void initCameraPanel() {
        if(cameraPanel == null) {
            cameraPanel = new CameraViewMode(this, filterView);
        }
    }

    /**
     * The first tap on the help overlay switches to the horizontal-swipe hint and its animation.
     * The second tap hides the overlay. The vertical hint moves from 20% below to 20% above its
     * own height, repeating each second.
     */
    private void initHelpAnimations() {
        helpView = findViewById(R.id.load_help_view);
        helpImage = (ImageView) helpView.findViewById(R.id.help_image);
        final TextView helpText = (TextView) helpView.findViewById(R.id.help_txt);
        helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!helpShown) {
                    helpShown = true;
                    helpImage.setImageResource(R.drawable.help_adjust_horiz);
                    helpText.setText(getString(R.string.help_guide_hint_horizontal));
                    helpImage.startAnimation(helpAnimationReverse);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        });

        helpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f);
        helpAnimation.setDuration(1000);
        helpAnimation.setRepeatCount(Animation.INFINITE);
        helpAnimation.setFillAfter(true);

        helpAnimationReverse = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.2f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        helpAnimationReverse.setDuration(1000);
        helpAnimationReverse.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Starts the preview only from state 0 with an open camera. It sets the preview size,
     * orientation and flash, then sets up the frame callback and its buffers. Failures inside the
     * try are logged, and the code after it still runs.
     */
    private synchronized void startPreview() {
        synchronized(cameraLock) {
            if(cameraState != 0 || cameraWrapper == null) {
                return;
            }
            Log.d("startpreview", "startpreview");
            applyPreviewSize();
            if(cameraWrapper.getParameters() != null &&
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(cameraWrapper.getParameters().getFocusMode())) {
                // When the mode is continuous-picture focus, any autofocus still running is
                // cancelled before the preview starts.
                cameraWrapper.cancelAutoFocus();
            }
            try {
                configureDisplay(cameraId);
                cameraWrapper.setPreviewDisplay(surfaceHolder);
                cameraWrapper.startPreview();

                // State 1 is what later allows takePicture and the autofocus logic to act.
                cameraState = 1;

                prefs.flashSupported = hasFlashModes();
                // The front camera always gets an enabled flash button, since it uses the screen
                // or the torch. The back camera needs more than one flash mode.
                cameraPanel.flashButton.setEnabled(cameraId == 1 || prefs.flashSupported);
                cameraPanel.updateFlashIcon();
                // A front camera with torch support and flash on keeps the torch lit during
                // preview. needsFlash then sees torch mode and skips the screen flash.
                if(cameraId == 1 && DeviceFeatures.isTorchSupported() && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON)) {
                    enableTorch();
                } else {
                    setFlashMode(flashModes[flashModeIndex]);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // The face rectangle is in normalised coordinates, and this default covers the middle
            // half of the frame on each axis.
            RectF defaultFaceRect = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
            filterView.setFaceRect(defaultFaceRect);

            if(DeviceFeatures.usePreviewCallback()) {
                useBufferedCallback = true;
                cameraWrapper.setPreviewCallbackWithBuffer(this);
            } else {
                useBufferedCallback = false;
            }
            // Buffers are made only when there are none or the new preview is larger. Keeping
            // larger buffers for a smaller preview avoids allocating again on every restart.
            if(previewBuffers == null || previewBuffers[0].length < previewWidth * previewHeight * 3 / 2) {
                Log.d("startpreview", "try_new buffer");
                previewBuffers = new byte[][]{
                        new byte[previewWidth * previewHeight * 3 / 2],
                        new byte[previewWidth * previewHeight * 3 / 2],
                        new byte[previewWidth * previewHeight * 3 / 2],
                };
            }
            // Only the current buffer is queued here. nextPreviewBuffer queues the next one
            // after each frame. The buffered callback gets no frame without a queued buffer.
            cameraWrapper.addCallbackBuffer(previewBuffers[bufferIndex]);
            // In plain mode every frame arrives through setPreviewCallback, without any queued
            // buffer.
            if(!useBufferedCallback) {
                cameraWrapper.setPreviewCallback(this);
            }
        }
    }

    /**
     * The camera gets the display orientation unchanged. The filter view, the preview-rectangle
     * controller and the focus manager get it turned a further 180 degrees for the front camera.
     * For example, a front camera at 90 gives the camera 90 and the others 270. Only the front
     * camera is marked mirrored, and the filter view mirrors its image only when the preference
     * says so.
     */
    private void configureDisplay(int cameraId) {
        int displayRotation = CameraUtils.getDisplayRotation(this);
        int displayOrientation = CameraUtils.getDisplayOrientation(displayRotation, cameraId) % 360;
        LogHelper.log("CameraActivity", "displayOrientation=%d", displayOrientation);
        this.displayOrientation = displayOrientation;
        cameraWrapper.setDisplayOrientation(displayOrientation);
        boolean mirrored = true;
        if(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation += 180;
            filterView.setRotation(displayOrientation, true, prefs.shouldMirror());
        } else {
            mirrored = false;
            filterView.setRotation(displayOrientation, false, false);
        }
        previewRectController.setRotation(displayOrientation);
        focusManager.setOrientation(displayOrientation);
        focusManager.setMirrored(mirrored);
    }

    /**
     * Puts the camera's flash into torch mode so it stays lit during preview. It is called only
     * for the front camera with flash on.
     */
    public void enableTorch() {
        if(cameraWrapper != null) {
            Camera.Parameters p = cameraWrapper.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraWrapper.setParameters(p);
        }
    }

    /**
     * Does nothing unless startPreview found flash support and a camera is open.
     */
    public void setFlashMode(String mode) {
        if(prefs.flashSupported && cameraWrapper != null) {
            Camera.Parameters p = cameraWrapper.getParameters();
            if(p != null) {
                Log.e("jdoe", "setFlashMode");
                p.setFlashMode(mode);
                cameraWrapper.setParameters(p);
            }
        }
    }

    /**
     * Shows the overlay at the given alpha. For the front-camera screen flash it is warm white,
     * and the current system brightness is saved before the window is pushed to full brightness.
     * Otherwise it is pure white.
     */
    public void updateFlashOverlay(float alpha) {
        flashView.setAlpha(alpha);

        if(cameraId == 1 && this.needsFlash()) {
            flashView.setBackgroundColor(Color.parseColor("#fffdf5"));
            readScreenBrightness();
            Log.e("jdoe", savedBrightness + "");
            setScreenBrightness(255);
        } else {
            flashView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        flashView.setVisibility(View.VISIBLE);
    }

    private void hideFlashOverlay() {
        flashView.setVisibility(View.GONE);
    }

    /**
     * The autofocus cancel may throw on some devices; that is ignored so release always runs.
     * State 0 lets startPreview run again. Callers clear cameraWrapper themselves.
     */
    protected void releaseCamera() {

        synchronized(cameraLock) {
            if(cameraWrapper != null) {
                try {
                    cameraWrapper.cancelAutoFocus();
                } catch(Exception e) {

                }
                cameraWrapper.release();
                cameraState = 0;
            }
        }
    }

    /**
     * Moves to the next of the three buffers and queues it, so that index 2 wraps to 0. Only one
     * buffer is queued at a time.
     */
    private void nextPreviewBuffer() {
        if(previewBuffers != null) {
            bufferIndex = (bufferIndex + 1) % previewBuffers.length;
            if(cameraWrapper != null) {
                cameraWrapper.addCallbackBuffer(previewBuffers[bufferIndex]);
            }
        }
    }

    /**
     * Passes each preview frame to the filter view, but only while the preview-rectangle
     * controller is enabled. Frames that arrive after release are ignored.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.v("CameraActivity", "onPreviewFrame");

        if(cameraReleased) {
            return;
        }

        // In buffered-callback mode each frame also re-registers the buffered callback. Either
        // way the next buffer is queued.
        if(cameraWrapper != null && useBufferedCallback) {
            cameraWrapper.setPreviewCallbackWithBuffer(this);
        }
        nextPreviewBuffer();

        if(previewRectController != null && previewRectController.isEnabled()) {
            filterView.setImage(data, previewWidth, previewHeight);
        }

    }

    /**
     * True from the moment an open starts until the 8199 handler or the failure path clears the
     * field.
     */
    public boolean isOpeningCamera() {
        return cameraOpenThread != null;
    }

    /**
     * Releases the current camera, clears its buffer queue, flips between front and back, and
     * opens the other one in the background. The 8199 message then starts the preview, which works
     * because releaseCamera set the state back to 0. With fewer than two cameras nothing happens.
     */
    public void switchCamera() {
        if(Camera.getNumberOfCameras() < 2) {
            return;
        }

        if(cameraWrapper != null) {
            releaseCamera();
            cameraWrapper.addCallbackBuffer(null);
            CameraResourceManager.getInstance().release();
            cameraWrapper = null;
        }
        if(cameraWrapper == null) {

            if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            cameraOpenThread = new CameraOpenThread();
            cameraOpenThread.start();
        }
    }

    /**
     * Autofocus counts as supported unless the focus mode is infinity, fixed or extended depth of
     * field. One device model is always treated as lacking it, and any error while reading the
     * parameters also returns false.
     */
    private boolean isAutoFocusSupported() {
        if(Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }
        try {
            String mode = cameraWrapper.getParameters().getFocusMode();
            return !mode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) && !mode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                    && !mode.equals(Camera.Parameters.FOCUS_MODE_EDOF);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entry point for every capture: shutter button, hardware keys, touch capture and the
     * countdown's end. It checks storage, handles the countdown, and then either captures at once
     * or goes through autofocus first.
     */
    public void takePicture() {
        // State 0 means no preview is running, so there is nothing to shoot.
        if(cameraState == 0) {
            return;
        }

        if(!ensureDirectoryExists(MediaStoreSaver.SAVE_DIRECTORY)) {
            ToastHelper.show(this, R.string.text_no_sdcard);
            cameraPanel.setInteractive(true);

        } else {
            if(delayTimer.isDelayEnabled()) {
                // A first press with a delay set starts the countdown, marks the shot as pending,
                // and returns. A press during the countdown cancels it and falls through to
                // capture straight away.
                pendingCapture = !delayTimer.isCounting();
                cameraPanel.disableButtons();
                if(delayTimer.isCounting()) {
                    if(delayTimeLayout.getVisibility() == View.VISIBLE) {
                        delayTimeLayout.setVisibility(View.GONE);
                    }
                    captureBusy = true;
                    delayTimer.cancel();
                } else {
                    delayTimer.startCountdown();
                    cameraPanel.setInteractive(true);
                    return;
                }
            }

            // States 4 (already focused) and 1 without autofocus capture at once. State 2 turns
            // into 5, so the focus result that is still to come fires the shot. State 1 with
            // autofocus starts focusing and then waits in state 5. States 3 and 5 match neither
            // inner branch, so the press is ignored.
            if(cameraState != 4 && (isAutoFocusSupported() || cameraState != 1)) {
                if(cameraState == 2) {
                    cameraState = 5;
                } else if(cameraState == 1) {
                    startAutoFocus();
                    // This must follow startAutoFocus, because that call sets the state to
                    // 2. In the other order the state would stay 2, and the focus result would
                    // never trigger the capture.
                    cameraState = 5;
                }
            } else {
                cameraPanel.disableButtons();
                captureBusy = true;
                capturePhoto(this);
            }
        }
    }

    /**
     * Only the front camera with flash set to on needs the screen flash. Where torch is supported
     * it is also skipped if the camera already reports torch mode, because the torch lights the
     * scene. The back camera always returns false.
     */
    public boolean needsFlash() {
        if(cameraWrapper != null) {
            Camera camera = cameraWrapper.getCamera();
            if(camera != null && camera.getParameters() != null) {
                String mode = camera.getParameters().getFlashMode();
                Log.e("jdoe", "flashMode=" + mode);
                if(DeviceFeatures.isTorchSupported()) {
                    if(cameraId == 1 && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON)
                            && !mode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if(cameraId == 1 && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The state must be 2 before autoFocus is called, so that onAutoFocus can tell a plain focus
     * tap apart from a pending capture.
     */
    private void startAutoFocus() {
        cameraState = 2;
        cameraWrapper.autoFocus(this);
    }

    /**
     * Returns false and resets the busy flag when a capture is already running or no camera is
     * open. Otherwise it schedules the shot and returns true. With a front screen flash the
     * overlay is lit and the shot waits 1000 ms, while the screen is already at full brightness.
     */
    protected boolean capturePhoto(final Camera.PictureCallback pictureCallback) {
        Log.e("jdoe", "camera=======");
        if(cameraState == 3 || cameraWrapper == null) {
            cameraPanel.hideOverlays();
            captureBusy = false;
            Log.d("DelayCaptureThread", "error cap");
            return false;
        }

        if(needsFlash()) {
            updateFlashOverlay(1f);
        }

        int delay = 0;
        if(cameraId == 1 && needsFlash()) {
            delay = 1000;
        } else {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The camera may have been released during the delay. In that case the posted shot
                // does nothing.
                if(cameraWrapper != null) {
                    Camera.Parameters cameraParams = cameraWrapper.getParameters();
                    Camera.Size sz = chooseCaptureSize(cameraParams);
                    if(sz != null) {
                        cameraParams.setPictureSize(sz.width, sz.height);
                    }

                    // The rotation is the camera's angle for the device orientation plus the
                    // calibrated offset for this camera, brought into 0 to 359. For example, 270 +
                    // 90 gives 0, and a sum of -90 becomes 270.
                    pictureOrientation = CameraUtils.getPictureRotation(cameraId, deviceOrientation);
                    pictureOrientation += appSettings.getRotationOffset(cameraId);
                    pictureOrientation = (pictureOrientation + 360) % 360;
                    Log.e("camera_degree", "capture mPicOrientation" + pictureOrientation);

                    // Single shots are rotated to follow the device, while collage cells are not.
                    if(collageSession != null && collageSession.getCellCount() > 1) {
                        // collage cells are rotated without the device orientation
                        cameraParams.setRotation((CameraUtils.getPictureRotation(cameraId, 0) + (int) appSettings.getRotationOffset(cameraId)) % 360);
                    } else {
                        cameraParams.setRotation(pictureOrientation);
                    }

                    cameraWrapper.setParameters(cameraParams);

                    // Preview frames are stopped before the shot, so no frame callback runs during
                    // the capture.
                    cameraWrapper.setPreviewCallback(null);
                    filterView.prepareCapture();
                    // Only the JPEG callback is passed. The shutter, raw and postview callbacks
                    // are null.
                    cameraWrapper.takePicture(null, null, null, pictureCallback);
                    cameraState = 3;
                    // The face rectangle is saved at the moment of capture, so the editor and
                    // collage get the framing the user saw.
                    faceRect = filterView.getFaceRect();
                }
            }
        }, delay);

        return true;
    }

    /**
     * Flash counts as supported when ModeListReader returns more than one mode for the camera.
     */
    private boolean hasFlashModes() {
        if(cameraWrapper != null) {
            List<String> modes = new ModeListReader().read(cameraWrapper.getParameters());
            return modes != null && modes.size() > 1;
        }
        return false;
    }

    /**
     * Chooses the smallest 4:3 picture size that is at least as wide as a minimum. The minimum is
     * 1280 for single shots or 640 for collage cells on screens up to 480 px wide, and 1600 or
     * 1024 on wider screens. From 4000x3000, 1600x1200, 1280x960 and 640x480, a single shot on a
     * 1080 px screen gets 1600x1200 and a collage cell gets 1280x960.
     */
    private Camera.Size chooseCaptureSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();

        if(supportedSizes == null) {
            return null;
        }

        Camera.Size defaultSize = supportedSizes.get(0);

        // 过滤不满足要求的Size
        ArrayList<Camera.Size> filterList = new ArrayList<Camera.Size>();

        // Each size is tried both as landscape and as portrait against the target ratio.
        for(Camera.Size s : supportedSizes) {

            double sizeRatio = ((double) s.width) / s.height;
            double reverseRatio = ((double) s.height) / s.width;

            //不是要求的比例，抛弃
            if(Math.abs(sizeRatio - targetAspectRatio) > 0.001 && Math.abs(reverseRatio - targetAspectRatio) > 0.001) {
                continue;
            }

            filterList.add(s);
        }

        // 排序
        Collections.sort(filterList, new Comparator() {

            // The list is sorted by width, widest first. The loops below walk it backwards, from
            // narrowest to widest.
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
            }

            private int compareSizes(Camera.Size sz1, Camera.Size sz2) {
                return sz2.width - sz1.width;
            }
        });

        Camera.Size selectedSz = null;
        // A session with more than one cell counts as collage mode.
        boolean isCollageMode = (collageSession == null || collageSession.getCellCount() <= 1) ? false : true;

        if(isCollageMode) {
            int minWidth = appSettings.screenWidth <= 480 ? 640 : 1024;

            for(int i = filterList.size() - 1; i >= 0; i--) {

                Camera.Size sz = filterList.get(i);
                if(sz.width >= minWidth) {
                    return sz;
                }
            }
        } else {
            int minWidth = appSettings.screenWidth <= 480 ? 1280 : 1600;

            for(int i = filterList.size() - 1; i >= 0; i--) {

                Camera.Size sz = filterList.get(i);
                if(sz.width >= minWidth) {
                    return sz;
                }
            }
        }

        // If no 4:3 size reaches the minimum, the widest 4:3 size is used. If there is no 4:3 size
        // at all, the camera's first listed size is used.
        if(filterList.size() > 0) {
            selectedSz = filterList.get(0);
        } else {
            selectedSz = defaultSize;
        }

        return selectedSz;
    }

    /**
     * Sets the chosen preview size on the camera and records it. Buffer sizing and frame decoding
     * use the recorded width and height, and the preview-rectangle controller is told as well.
     */
    private void applyPreviewSize() {
        Camera.Parameters param = cameraWrapper.getParameters();
        if(param != null) {
            Camera.Size sz = choosePreviewSize(param);
            param.setPreviewSize(sz.width, sz.height);

            cameraWrapper.setParameters(param);
            previewWidth = sz.width;
            previewHeight = sz.height;

            previewRectController.setPreviewSize(previewWidth, previewHeight);
        }
    }

    /**
     * Among 4:3 preview sizes, widest first, this takes the first one no taller than
     * getMaxPreviewHeight. On a 1080x1920 screen the cap is 720, so 960x720 is chosen over
     * 1440x1080. If no 4:3 size fits, the first supported size is used.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> filteredSizes = new ArrayList<Camera.Size>();
        for(Camera.Size size : supportedSizes) {
            double ratio = ((double) size.width) / size.height;
            double reverseRatio = ((double) size.height) / size.width;
            if(Math.abs(ratio - targetAspectRatio) <= 0.001 || Math.abs(reverseRatio - targetAspectRatio) <= 0.001) {
                filteredSizes.add(size);
            }
        }
        Collections.sort(filteredSizes, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
            }

            private int compareSizes(Camera.Size sz1, Camera.Size sz2) {
                return sz2.width - sz1.width;
            }
        });
        int maxPreviewHeight = getMaxPreviewHeight();
        for(Camera.Size sz : filteredSizes) {
            if(sz.height <= maxPreviewHeight) {
                return sz;
            }
        }

        return supportedSizes.get(0);
    }

    /**
     * The cap is the shorter screen side, but never more than 720. A 480x800 screen gives 480, and
     * a 1080x1920 screen gives 720.
     */
    protected int getMaxPreviewHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int screenHeight = Math.min(outSize.x, outSize.y);
        return screenHeight <= 720 ? screenHeight : 720;
    }

    /**
     * After a front screen flash, the overlay is hidden and the saved brightness restored. Any
     * other shot shows a half-bright white flash for 100 ms as shutter feedback. The camera is
     * released before saving, so the preview stays stopped until something restarts it.
     */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        if(needsFlash()) {
            hideFlashOverlay();
            setScreenBrightness(savedBrightness);
        } else {
            updateFlashOverlay(0.5f);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    hideFlashOverlay();
                }
            }, 100);
        }
        if(delayTimer != null && delayTimer.isCounting()) {
            delayTimer.setPaused(false);
        }
        releaseCamera();

        savePicture(data);
    }

    /**
     * Sends the JPEG down one of three paths. Fast-selfie mode saves in the background and
     * restarts the preview. Calibration mode writes a private file and opens the adjust dialog.
     * Otherwise the photo is saved and passed to the collage flow or the editor.
     */
    protected void savePicture(byte[] data) {
        if(handleFastSelfieSave(data)) {
            // In fast-selfie mode the untouched JPEG is also put in the media store when saving
            // originals is on. A failure only shows a toast.
            if(appSettings.isSaveOriginal()) {
                long t = System.currentTimeMillis();
                String fileName = CameraUtils.createFileName(t);
                MediaStoreSaver.prepare();
                try {
                    MediaStoreSaver.save(getContentResolver(), fileName, t, null, data, 0, 0);
                } catch(Exception e) {
                    ToastHelper.show(prefs.appContext, R.string.file_save_failed);
                }
            }
            cameraState = 0;
            if(cameraWrapper != null) {
                lastParameters = cameraWrapper.getParameters();
            }
            CameraResourceManager.getInstance().release();
            cameraOpenThread = new CameraOpenThread();
            // run executes the open on this thread, so cameraWrapper is set before the next line
            // uses it. The 8199 message it posts later finds the preview already running, because
            // startPreview returns unless the state is 0.
            cameraOpenThread.run();
            cameraWrapper.setParameters(lastParameters);
            startPreview();
            filterView.clearImage();
            cameraPanel.hideOverlays();
            cameraPanel.setInteractive(false);
            return;
        }
        if(isFastSelfieMode()) {
            cameraPanel.setShutterPressed(true);
        }

        if(useFileOutput) {
            // The calibration shot goes to the app's private files directory, named by the current
            // time in milliseconds.
            String path = getFilesDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            CommonUtil.saveBytes(data, path);

            showPhotoAdjustDialog(path, getFilterDegree());

        } else {

            Uri outputUri;
            String filePath = null;
            // With saving originals on, the JPEG goes into the media store and outputUri is null
            // if that fails. Otherwise it is written privately as the cell index plus ".jpg", so
            // the next shot for the same cell replaces it.
            if(appSettings.isSaveOriginal()) {
                long t = System.currentTimeMillis();
                filePath = CameraUtils.createFileName(t);
                MediaStoreSaver.prepare();
                try {
                    outputUri = MediaStoreSaver.save(getContentResolver(), filePath, t, null, data, 0, 0);
                } catch(Exception e) {
                    outputUri = null;
                    ToastHelper.show(prefs.appContext, R.string.file_save_failed);
                }
            } else {

                filePath = getFilesDir().getAbsolutePath() + "/" + collageIndex + ".jpg";

                CommonUtil.saveBytes(data, filePath);

                outputUri = Uri.fromFile(new File(filePath));

            }
            AppInitHelper.notifyCapture(getApplicationContext());

            // A session with more than one cell collects the shot into the collage. Anything else
            // goes to the single-photo editor.
            if(collageSession != null && collageSession.getCellCount() > 1) {

                handleCollageShot(outputUri);

            } else {

                openEditor(outputUri, filePath);
            }
        }
    }

    /**
     * The result depends only on whether the directory exists afterwards, so a directory that was
     * already there also returns true. A null path returns false.
     */
    public boolean ensureDirectoryExists(String dir) {
        if(dir == null) {
            return false;
        }
        File file = new File(dir);
        file.mkdirs();
        return file.exists();
    }

    /**
     * Passes the shot and every filter setting and capture detail to the editor, using request
     * code 4097. An aspect ratio is sent only for a one-cell session. The analytics block runs
     * after the editor has started, and any exception in it is ignored, including one from a null
     * filter or session.
     */
    protected void openEditor(Uri outputUri, String filePath) {

        Intent it = new Intent(this, PreEditorActivity.class);
        it.setData(outputUri);

        Filter filter = filterView.getFilter();
        if(filter != null) {
            it.putExtra("filter", filter.getId());
        }
        if(collageSession != null && collageSession.getCellCount() <= 1) {
            try {
                it.putExtra("aspect", (float) collageSession.getAspectRatio(collageIndex));
            } catch(Exception e) {
            }
        }

        int filterDegree = getFilterDegree();
        it.putExtra("strength", filterView.getStrength());
        it.putExtra("blur", filterView.getBlur());
        it.putExtra("vignette", filterView.getVignette());
        it.putExtra("brightness", filterView.getBrightness());
        it.putExtra("beauty", filterView.getBeauty());
        it.putExtra("mirror", filterView.isMirrored());
        it.putExtra("cameraId", cameraId);
        it.putExtra("filterDegree", filterDegree);
        it.putExtra("height_top_offset", isometricPreview.getTopOffset());
        it.putExtra("camera_start_from_what_intent", startedFromIntent);
        it.putExtra("particles", filterView.getParticles());
        it.putExtra("faceRect", faceRect);
        it.putExtra("deviceRotation", deviceOrientation);
        it.putExtra("settingact_openeffect", previewRectController.isEnabled());

        startActivityForResult(it, 4097);
        captureCount++;

        try {
            HashMap<String, String> statsData = new HashMap<String, String>();
            statsData.put("filter_name", filterView.getFilter().getName());
            statsData.put("filter_strength", filterView.getStrength() + "");
            statsData.put("beauty_strength", filterView.getBeauty() + "");
            statsData.put("blur", filterView.getBlur() + "");
            statsData.put("vignette", filterView.getVignette() + "");
            statsData.put("aspect_ratio", collageSession.getAspectRatio() + "");

            Analytics.trackEvent(appSettings.appContext, "camera_click_capture_part1", statsData);

            statsData = new HashMap<String, String>();

            statsData.put("camera_id", cameraId + "");
            statsData.put("flash", flashModes[flashModeIndex]);
            statsData.put("delay_time", captureSettings.getDelaySeconds() + "");
            statsData.put("touch_capture", captureSettings.isTouchCapture() ? "on" : "off");
            statsData.put("save_origin", appSettings.isSaveOriginal() + "");
            statsData.put("water_mark", appSettings.hasWatermark() + "");

            statsData.put("is_mirror", filterView.isMirrored() + "");
            Analytics.trackEvent(appSettings.appContext, "camera_click_capture_part2", statsData);

        } catch(Exception e) {

        }
    }

    /**
     * Stores the current filter settings for the cell at collageIndex. After the last cell, or
     * after any retake, it fills empty URI slots and opens CollageActivity with request code 4098.
     * Otherwise it restarts the preview and moves to the next cell, so with three cells the
     * indices run 0, 1, 2 and the third shot opens the collage.
     */
    private void handleCollageShot(Uri outputUri) {
        int cellCount = collageSession.getCellCount();

        // Since && binds tighter, the arrays are recreated when they are missing or when a new
        // round starts at cell 0. A retake at cell 0 keeps them.
        if(beautyValues == null || collageIndex == 0 && isRetake == false) {
            beautyValues = new float[cellCount];
            blurValues = new float[cellCount];
            brightnessValues = new float[cellCount];
            strengthValues = new float[cellCount];
            vignetteValues = new float[cellCount];
            mirrorValues = new boolean[cellCount];
            filterDegreeValues = new int[cellCount];
            captureUris = new Uri[cellCount];
            particleValues = new float[cellCount][];
            cameraIds = new int[cellCount];
            faceRects = new RectF[cellCount];
            filterNames = new String[cellCount];
        }

        beautyValues[collageIndex] = filterView.getBeauty();
        blurValues[collageIndex] = filterView.getBlur();
        brightnessValues[collageIndex] = filterView.getBrightness();
        strengthValues[collageIndex] = filterView.getStrength();
        vignetteValues[collageIndex] = filterView.getVignette();
        mirrorValues[collageIndex] = filterView.isMirrored();

        if(filterDegreeValues != null) {
            filterDegreeValues[collageIndex] = 0;
        }

        if(captureUris != null) {
            captureUris[collageIndex] = outputUri;
        }
        if(particleValues != null) {
            particleValues[collageIndex] = filterView.getParticles();
        }

        if(cameraIds != null) {
            cameraIds[collageIndex] = cameraId;
        }
        // A cell with no face rectangle gets an empty one, so the array passed on has no null
        // entries.
        if(faceRect != null) {
            faceRects[collageIndex] = new RectF(faceRect);
        } else {
            faceRects[collageIndex] = new RectF();
        }

        if(filterNames != null) {
            filterNames[collageIndex] = filterView.getFilter().getId();
        }

        if(collageIndex == cellCount - 1 || isRetake) {
            // Any cell still without a URI, which can happen after retakes, reuses the last cell's
            // URI.
            for(int i = 0; i < captureUris.length; i++) {
                if(captureUris[i] == null) {
                    captureUris[i] = captureUris[cellCount - 1];
                }
            }
            // Only a complete round counts as a capture and is reported. Retakes are only counted
            // in retakeTimes.
            if(isRetake) {
                retakeTimes++;
            } else {
                retakeTimes = 0;
                captureCount++;
                HashMap<String, String> statsData = new HashMap<String, String>();
                statsData.put("is_retake", "" + isRetake);
                statsData.put("collage_path", collageSession.getPath());
                statsData.put("water_mark", appSettings.hasWatermark() + "");
                statsData.put("cell_count", collageSession.getCellCount() + "");
                Analytics.trackEvent(appSettings.appContext, "camera_click_capture_collage", statsData);
            }

            Intent it = new Intent(this, CollageActivity.class);
            it.putExtra("collage", collageSession.getPath());
            it.putExtra("uri", captureUris);
            it.putExtra("filter", filterNames);
            it.putExtra("strength", strengthValues);
            it.putExtra("blur", blurValues);
            it.putExtra("vignette", vignetteValues);
            it.putExtra("brightness", brightnessValues);
            it.putExtra("beauty", beautyValues);
            it.putExtra("mirror", mirrorValues);
            it.putExtra("filterDegree", filterDegreeValues);
            // Each cell's particle array goes as its own extra, named "particles0", "particles1"
            // and so on.
            for(int i = 0; i < particleValues.length; i++) {
                it.putExtra("particles" + i, particleValues[i]);
            }
            it.putExtra("cameraId", cameraIds);
            it.putExtra("faceRect", faceRects);
            it.putExtra("emoji", collageSession.getEmojiList());
            it.putExtra("height_top_offset", isometricPreview.getTopOffset());
            it.putExtra("retake_times", retakeTimes);
            it.putExtra("camera_start_from_what_intent", startedFromIntent);
            startActivityForResult(it, 4098);

        } else {
            // Before the next cell is shot, the state is reset and the preview restarted. The
            // panel, zoom, emoji and cover then switch to the new cell.
            cameraState = 0;
            startPreview();
            filterView.clearImage();
            cameraPanel.hideOverlays();
            {
                captureBusy = false;
                Log.d("DelayCaptureThread", "goto collage");
            }
            // The index wraps to 0 after the last cell.
            collageIndex += 1;
            collageIndex %= cellCount;
            cameraPanel.selectCollage(collageSession.getItem(collageIndex));
            cameraPanel.setZoom(collageSession.getAspectRatio(collageIndex));
            isometricPreview.setEmoji(collageSession.getEmoji(collageIndex));
            isometricPreview.setCover(collageSession.getCover(collageIndex));
        }
    }

    /**
     * Derives the editor's filter angle from the picture rotation. Without mirroring it is 360 -
     * ((o + 270) % 360), so 0 gives 90, 90 gives 360 and 270 gives 180. With mirroring it is (o +
     * 90) % 360, so 90 gives 180 and 270 gives 0.
     */
    public int getFilterDegree() {
        int filterDegree = 360 - ((pictureOrientation + 270) % 360);
        if(filterView.isMirrored()) {
            filterDegree = (pictureOrientation + 90) % 360;
        }
        return filterDegree;
    }

    /**
     * After a tap-to-focus (state 2) the state becomes 4 and a focus reset is scheduled one second
     * later, replacing any earlier reset. If a shot was waiting (state 5) it is taken whether or
     * not focus succeeded. Other states ignore the callback.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if(cameraState == 2) {
            cameraState = 4;
            if(handler != null) {
                handler.removeCallbacks(focusResetTask);
                handler.postDelayed(focusResetTask, 1000);
            }
        } else if(cameraState == 5) {
            capturePhoto(this);
        }
    }

    @Override
    public void onShutter() {
    }

    /**
     * In touch-capture mode a tap takes a picture. Otherwise, when focus is enabled, a tap inside
     * the active preview rectangle, edges included, focuses there. When no rectangle is known, a
     * tap anywhere focuses.
     */
    @Override
    public void onTouchFocus(float x, float y) {
        if(cameraWrapper == null) {
            return;
        }
        if(captureSettings.isTouchCapture()) {
            takeTouchPicture();
        } else if(focusManager.isFocusEnabled()) {
            RectF activeRect = isometricPreview.getActiveRectF();
            if(activeRect.isEmpty() || !(x < activeRect.left) && !(x > activeRect.right) && !(y < activeRect.top)
                    && !(y > activeRect.bottom)) {
                focusManager.focusAt(cameraWrapper, x, y);
                startAutoFocus();
            }
        }
    }

    /**
     * A tap is ignored unless touch capture is on and no shot is already in progress.
     */
    protected void takeTouchPicture() {
        if(!captureSettings.isTouchCapture() || captureBusy) {
            return;
        }

        takePicture();
    }

    /**
     * A tap on the preview while the filter panel is open resets the filter button.
     */
    @Override
    public void toggleFilterPanel() {
        if(cameraPanel.isPanelShowing()) {
            cameraPanel.resetFilterButton();
        }
    }

    /**
     * Moves the filter index by the swipe direction and wraps at both ends. With 20 filters,
     * swiping back from index 0 gives (0 - 1 + 20) % 20 = 19.
     */
    @Override
    public void onFilterScroll(int dir) {
        final int current = captureSettings.getCurrentIndex();
        final int max = cameraPanel.filterAdapter.getFilterCount();
        int newIndex = (current + dir + max) % max;
        cameraPanel.switchFilter(newIndex, dir > 0 ? 1 : -1);
    }

    @Override
    public void onFocusLock(boolean locked) {

    }

    /**
     * Adds the drag change to the filter brightness and clamps the result to the range 0 to 1, so
     * 0.9 + 0.3 gives 1. The new value is shown on the panel.
     */
    @Override
    public void onBrightnessChanged(float delta, boolean showScrubbingIndicator) {
        float brightness = filterView.getBrightness() + delta;
        if(brightness > 1) {
            brightness = 1f;
        } else if(brightness < 0) {
            brightness = 0f;
        }
        filterView.setBrightness(brightness);
        cameraPanel.showBrightness(brightness, showScrubbingIndicator);
    }

    /**
     * The animator is built once, stored in the view's tag, and restarted on later calls. It grows
     * the view to 1.5 times its size and fades it to 0.1 alpha over 800 ms.
     */
    private void pulseView(View v) {
        ObjectAnimator pulse;
        if(v.getTag() != null) {
            pulse = (ObjectAnimator) v.getTag();
        } else {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f);

            PropertyValuesHolder opacity = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.1f);
            pulse = ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY, opacity);
            pulse.setInterpolator(new AccelerateInterpolator());
            pulse.setDuration(800);
            v.setTag(pulse);
        }
        pulse.start();
    }

    /**
     * Handles returns from the filter screens (1, 5, 111), the editor (4097), the collage (4098)
     * and request 11. Each can pass a "toback" class on to the caller. After that, the
     * shareActivityReturnType extra can reopen the collage, go to the main screen, or pass the
     * return on to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
            case 5: {
                // With no data, the current filter is selected again. With data, the panel may
                // scroll to its end, at the combined count of built-in and shop filters, and the
                // list is refreshed 50 ms later.
                if(data == null) {
                    cameraPanel.selectFilter(CameraHelper.getInstance(getApplicationContext()).getCurrentIndex(), 1);
                } else {

                    if(data.getBooleanExtra("filter_use", false)) {
                        if(cameraPanel.filterPanel.getVisibility() == View.GONE) {
                            cameraPanel.showFilterPanel();
                        }

                        cameraPanel.scrollToFilter(FilterManager.getFilters().size() + FilterManager.getShopFilters().size());
                    }

                    this.handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cameraPanel.refreshFilterItems();
                        }
                    }, 50);
                }
                break;
            }
            case 4097: {
                // Since && binds tighter, a launch from the web returns a result even when the
                // editor did not report RESULT_OK.
                if(resultCode == RESULT_OK && startedFromIntent || getIntent().getBooleanExtra("from_web", false)) {
                    // When exactly two capture URIs were collected and the first is a content URI,
                    // the caller gets an empty OK result. Otherwise it gets the editor's output
                    // URI, tagged as JPEG.
                    if(appSettings.getCaptureUris().size() == 2 && appSettings.getCaptureUris().get(0).getScheme().equals("content")) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        if(data != null) {
                            Uri output = data.getData();
                            Intent send = new Intent(null, output).putExtra("picFormat", "jpeg");
                            String sendPath = data.getStringExtra("send_path");
                            if(sendPath != null) {
                                prefs.sendPath = data.getStringExtra("send_path");
                            }
                            setResult(RESULT_OK, send);

                        }

                    }
                    appSettings.setCaptureMode(1);
                    appSettings.clearCaptureUris();
                    finish();
                }
                // A "toback" naming a different activity class is passed up and this screen
                // closes, so the back stack unwinds to that activity.
                if(data != null && data.hasExtra("toback")
                        && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();

                }
                break;
            }
            case 4098: {
                Log.v("CameraActivity", "REQUEST_CODE_COLLAGE");
                int replaceIndex = -1;
                // An OK result with data may name one cell to retake. Anything else resets the
                // collage session.
                if(resultCode == RESULT_OK && data != null) {
                    replaceIndex = data.getIntExtra("replace", -1);
                } else {
                    if(collageSession != null) {
                        collageSession.reset();
                    }
                }

                // A finished collage for an external request is returned to the caller, and the
                // activity closes.
                if(replaceIndex == -1 && resultCode == RESULT_OK && startedFromIntent) {
                    if(appSettings.getCaptureUris().size() == 2 && appSettings.getCaptureUris().get(0).getScheme().equals("content")) {
                        setResult(RESULT_OK, new Intent());

                    } else {
                        Intent res = new Intent();
                        res.setData(data.getData());
                        if(data.getExtras() != null) {
                            res.putExtras(data.getExtras());
                        }
                        setResult(RESULT_OK, data);
                    }
                    appSettings.setCaptureMode(1);
                    appSettings.clearCaptureUris();
                    finish();
                    break;
                }

                // The next shot goes to the named cell for a retake, or to cell 0 for a new round.
                isRetake = replaceIndex > -1;

                if(isRetake) {
                    collageIndex = replaceIndex;
                } else {
                    collageIndex = 0;
                }
                cameraPanel.selectCollage(collageSession.getItem(collageIndex));
                cameraPanel.setZoom(collageSession.getAspectRatio(collageIndex));
                isometricPreview.setEmoji(collageSession.getEmoji(collageIndex));
                isometricPreview.setCover(collageSession.getCover(collageIndex));

                if(data != null && data.hasExtra("toback")
                        && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();

                }
                break;
            }
            case 111:
                cameraPanel.refreshFilterItems();
                break;
            case 11: {
                if(data != null && data.hasExtra("toback")
                        && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
        if(data != null) {
            // Return type 4 opens the collage with the emoji filter. Type 1 goes back to the main
            // screen, clearing activities above it. Type 5 passes itself on to this screen's
            // caller.
            int eventType = data.getIntExtra("shareActivityReturnType", 0);
            if(eventType == 4) {
                findViewById(R.id.camera_btn_collage).callOnClick();
                cameraPanel.selectEmojiFilter();
            } else if(eventType == 1) {
                Intent it = new Intent();
                it.setClass(CameraActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            } else if(eventType == 5) {
                Intent it = new Intent();
                it.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, it);
                finish();
            }

        }
    }

    /**
     * Volume key presses are consumed so the volume does not change. The shot is taken when the
     * key is released.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Volume keys, the d-pad centre and the camera key all take a picture on release.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
                takePicture();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles messages from the background threads. 8197 and 8198 set or clear the gallery
     * thumbnail. 8199 means the camera opened. 32769 polls the filter view until it is ready.
     * 32770 hides the ratio transform view.
     */
    @Override
    protected void handleActivityMessage(Message msg) {

        switch(msg.what) {
            case 8197: {
                Pair<Uri, Bitmap> tuple = (Pair<Uri, Bitmap>) msg.obj;
                cameraPanel.updateThumbnail(tuple.first, tuple.second);
            }
            break;
            case 8198: {
                cameraPanel.updateThumbnail(null, null);
            }
            break;
            case 8199: {
                // Parameters saved at release are applied once, then cleared. When none were
                // saved, focus is reset instead.
                if(lastParameters != null) {
                    cameraWrapper.setParameters(lastParameters);
                    lastParameters = null;
                } else {
                    focusResetTask.run();
                }
                startPreview();
                // Clearing the field marks the open as finished for isOpeningCamera.
                cameraOpenThread = null;

                break;
            }
            case 32769: {
                // Until the filter view is ready the message is posted again with no delay. Once
                // it is ready, a pending collage return is applied once and the loop stops.
                if(filterView != null && filterView.isReady()) {
                    try {
                        if(shareReturnType == 4) {
                            findViewById(R.id.camera_btn_collage).callOnClick();
                            cameraPanel.selectEmojiFilter();
                            shareReturnType = 0;
                        }

                        return;
                    } catch(Exception e) {

                    }

                } else {
                    handler.sendEmptyMessage(32769);
                }
                break;
            }
            case 32770: {
                if(ratioTransformView != null) {
                    ratioTransformView.setVisibility(View.GONE);
                }

                // The bottom bar gets its translucent background, except in HD collage mode.
                if(cameraPanel != null && cameraPanel.bottomLayout != null && !cameraPanel.isHdCollage) {
                    cameraPanel.bottomLayout.setBackgroundColor(Color.parseColor("#B3ffffff"));
                }
                break;
            }
            default: {
                super.handleActivityMessage(msg);
            }
            break;
        }
    }

    /**
     * Request 10 is storage: if granted, the thumbnail loads; if denied, a rationale or settings
     * dialog appears. Request 1 is camera: if granted, the camera opens; if denied, the matching
     * dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        switch(requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    thumbnailThread = new ThumbnailLoadThread();
                    thumbnailThread.start();
                } else {
                    if(firstLaunch) {
                        // A storage refusal on first launch also clears the stored
                        // first-launch-in-main flag.
                        prefs.putInt("isFirstLaunchInMain", 0);
                    }

                    // If the system will still show a rationale, the dialog asks again. Otherwise
                    // it points the user to settings.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(2);
                    } else {
                        showPermissionDialog(4);
                    }

                }
                return;
            }
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraOpenThread = new CameraOpenThread();
                    cameraOpenThread.start();
                } else {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(3);
                    }
                }
                return;
            }
        }
    }

    // status: 1 camera rationale, 2 storage rationale, 3 camera settings, 4 storage settings
    private void showPermissionDialog(final int status) {

        // The dialog cannot be cancelled, so the user must press one of its buttons.
        Dialog permissionDialog = new Dialog(CameraActivity.this, R.style.Theme_dialog);
        permissionDialog.setContentView(R.layout.dialog_back);
        permissionDialog.setCancelable(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            permissionDialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            permissionDialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            permissionDialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            permissionDialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView tvConfirm = (TextView) permissionDialog.findViewById(R.id.back_dialog_confirm);
        TextView tvCancel = (TextView) permissionDialog.findViewById(R.id.back_dialog_cancel);
        RelativeLayout.LayoutParams lpConfirm = (RelativeLayout.LayoutParams) tvConfirm.getLayoutParams();
        // The confirm button is fixed at 120 dp wide.
        lpConfirm.width = DensityHelper.dpToPx(CameraActivity.this, 120);
        tvConfirm.setLayoutParams(lpConfirm);

        // Rationale dialogs hide the cancel button. Settings dialogs keep it and relabel confirm
        // as "settings".
        if(status == 2) {
            ((TextView) permissionDialog.findViewById(R.id.alter_dialog_main_text)).setText(getString(R.string.request_storage_show_tips));
            tvCancel.setVisibility(View.GONE);
        } else if(status == 1) {
            ((TextView) permissionDialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_camera_show_tips);
            tvCancel.setVisibility(View.GONE);
        } else if(status == 3) {
            ((TextView) permissionDialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_setting_camera_permission);
            tvConfirm.setText(getString(R.string.setting));
        } else if(status == 4) {
            ((TextView) permissionDialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_setting_storage_permission);
            tvConfirm.setText(getString(R.string.setting));
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 1 and 2 ask for the permission again. Statuses 3 and 4 open app
                // settings and mark the camera as released and needed, so onResume opens it again
                // on return.
                if(status == 1) {
                    PermissionHelper.checkCameraPermission(CameraActivity.this);
                } else if(status == 2) {
                    PermissionHelper.checkStoragePermission(CameraActivity.this);
                } else if(status == 4 || status == 3) {
                    openAppSettings(CameraActivity.this);

                    cameraReleased = true;
                    cameraOpenNeeded = true;
                }
                permissionDialog.dismiss();
            }
        });
        // Cancel closes the dialog and leaves the camera screen.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                finish();
            }
        });
        permissionDialog.show();

    }

    /**
     * 启动应用的设置
     *
     * @param mContext
     */

    private void openAppSettings(Context mContext) {
        // From API 9 this opens the system details screen for this package. On API 8 and below it
        // starts the settings app's installed-app details activity with the package name. It runs
        // as a new task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * The thumbnail loads only when storage permission is already held. Otherwise
     * onRequestPermissionsResult starts it when request code 10 is granted.
     */
    private void startThumbnailLoad() {
        if(PermissionHelper.checkStoragePermission(CameraActivity.this)) {
            thumbnailThread = new ThumbnailLoadThread();
            thumbnailThread.start();
        }
    }

    /**
     * Reads the system brightness setting, a value from 0 to 255. If the setting is missing, the
     * saved value is left unchanged.
     */
    private int readScreenBrightness() {

        try {
            savedBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch(Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return savedBrightness;
    }

    /**
     * 设定当前屏幕亮度,bright的范围在0-255之间
     */
    public void setScreenBrightness(int bright) {
        // -1 removes the window's brightness override. Any other value becomes a fraction of 255,
        // with 0 or below treated as 1 so the window never goes fully dark. 255 gives 1.0 and 128
        // gives about 0.5.
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        if(bright == -1) {
            mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            float f = bright <= 0 ? 1 : bright;
            mParams.screenBrightness = f / 255;
        }

        mWindow.setAttributes(mParams);
    }

    /**
     * Returns true whenever fast-selfie mode is on, so savePicture takes that path. The background
     * save starts only when the wave view is idle and the filter view is ready. The saver is built
     * once, and its success and failure callbacks stop the wave view; a failure also shows a toast
     * after one second.
     */
    private boolean handleFastSelfieSave(byte[] data) {
        if(isFastSelfieMode()) {
            if(fastSelfieSaver == null) {
                fastSelfieSaver = new FastSelfieSaver(this, handler, filterView) {

                    @Override
                    protected void onSaveSucceed() {
                        Log.v("CameraActivity", "fastSelfieMode saveSucceed");
                        thumbnailWaveView.stop();
                    }

                    @Override
                    protected void onSaveFailed() {
                        Log.v("CameraActivity", "fastSelfieMode saveFailed");
                        CameraActivity.this.handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ToastHelper.show(CameraActivity.this.getApplicationContext(), R.string.save_failed_tips);
                            }
                        }, 1000);
                        thumbnailWaveView.stop();
                    }
                };
            }

            if(thumbnailWaveView.getVisibility() == View.INVISIBLE && filterView.isReady()) {
                Log.v("CameraActivity", "fastSelfieMode savePicture");
                // The save uses the aspect ratio of the current cell.
                fastSelfieSaver.save(data, (float) collageSession.getAspectRatio(collageIndex));
                // When the wave animation stops, the thumbnail is reloaded and the panel resumed.
                // The busy flag is cleared so the next shot can be taken, unless the activity is
                // finishing.
                thumbnailWaveView.start(handler, new WaveView.LoadingListener() {

                    @Override
                    public void onLoadingStopped() {
                        Log.v("CameraActivity", "fastSelfieMode WaveView loadingStoped");
                        if(CameraActivity.this.isFinishing()) {
                            return;
                        }
                        startThumbnailLoad();
                        cameraPanel.onResume();
                        captureBusy = false;
                        cameraPanel.setShutterPressed(true);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Fast selfie needs the preference to be on, no multi-cell collage, no external capture
     * request, and no launch from the calibration settings.
     */
    public boolean isFastSelfieMode() {
        return prefs.isFastSelfieEnabled() && (collageSession == null || collageSession.getCellCount() <= 1)
                && !startedFromIntent
                && (getIntent().getStringExtra("is_from_setting") == null || getIntent().getStringExtra("is_from_setting").isEmpty());
    }

    /**
     * Opens the camera and reports back to the UI thread. Usually it runs on its own thread, but
     * savePicture calls run directly. On success it posts 8199. On failure it posts 4100 with the
     * failure string and then 4098, and clears the field. Neither code is handled in this class's
     * switch, so both go on to super.handleActivityMessage.
     */
    private class CameraOpenThread extends Thread {

        private int cameraCount = 0;

        public CameraOpenThread() {
            setName("CameraOpenThread");
        }

        @Override
        public void run() {
            cameraCount = Camera.getNumberOfCameras();
            // A device with only one camera always opens the back camera, whatever cameraId asked
            // for.
            if(cameraCount == 1) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }

            try {
                cameraWrapper = CameraUtils.openCamera(CameraActivity.this, cameraId);

            } catch(Throwable t) {
                Message.obtain(handler, 4100, R.string.camera_start_failed, 0).sendToTarget();
                handler.sendEmptyMessage(4098);
                cameraOpenThread = null;
                return;
            }
            handler.sendEmptyMessage(8199);
        }
    }

    /**
     * Loads the newest gallery item off the UI thread. It posts 8197 with the URI and bitmap only
     * when both are present, and 8198 otherwise.
     */
    private class ThumbnailLoadThread extends Thread {
        @Override
        public void run() {
            ThumbnailResult result = thumbnailLoader.load(CameraActivity.this, contentResolver);
            if(result != null && result.getUri() != null && result.getBitmap() != null) {
                handler.obtainMessage(8197, Pair.create(result.getUri(), result.getBitmap())).sendToTarget();
            } else {
                handler.sendEmptyMessage(8198);
            }
        }
    }

    /**
     * Records the launch trace's start timestamp before the base class starts.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.super.photo.camera.CameraActivity");

        super.onStart();
    }

}
