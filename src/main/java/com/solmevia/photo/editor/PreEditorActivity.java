/*
 * Shows one photo with a filter, effects and a watermark, and lets the user keep it. onCreate
 * loads the photo, builds the filter, either from the intent's extras or from the camera's last
 * settings, and sets up the FilterView and the top panel. The panel is re-laid out each time the
 * view reports where the picture sits. saveImage renders on a worker thread and stores path and
 * Uri on the UI thread before its callback runs. finishEditing relies on those two fields, so it
 * belongs after that callback.
 */
package com.solmevia.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.MediaStoreSaver;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraHelper;
import com.ufotosoft.watermark.Watermark;
import com.ufotosoft.watermark.WatermarkFactory;

import java.util.HashSet;
import java.util.List;

/**
 * Edits one photo (the intent's data) before it is kept: the camera opens it after a shot with
 * its filter settings as extras, the gallery's edit mode with openFrom 2. Started from a
 * third-party capture (camera_start_from_what_intent) it is in done mode: done saves and returns
 * the photo.
 */
public class PreEditorActivity extends BaseActivity {
    /**
     * Called on the UI thread, after the activity has stored the same path and Uri in its fields.
     */
    public interface SaveCallback {
        /** path and uri of the saved JPEG; both null when saving failed. */
        void onSaved(String path, Uri uri);
    }

    /** 2 when the gallery opened this screen. */
    public int openFrom;
    /** Set to keep the watermark where it is on the next layout of the picture. */
    public boolean skipWatermarkLayout;
    /**
     * Holds the filter and every effect setting, and renders the final image in saveImage.
     */
    private FilterView filterView;
    private PreEditorTopPanel panel;
    /**
     * The loaded photo, already mirrored when asked; it is rendered at this size when saved.
     */
    private Bitmap photo;
    /**
     * Also decides whether saving writes to the capture's output Uris.
     */
    private boolean doneMode;
    /**
     * Null until a save's callback has run, and null again after a failed save.
     */
    private String savedPath;
    private Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_editor);
        Intent it = getIntent();
        openFrom = it.getIntExtra("openFrom", 0);
        doneMode = it.getBooleanExtra("camera_start_from_what_intent", false);
        // Loads the photo bounded by 4096 by 4096; a null result, for example an unreadable Uri,
        // ends the screen before anything else uses the photo.
        photo = BitmapLoader.loadBitmap(it.getData(), this, 4096, 4096);
        if (photo == null) {
            finish();
            return;
        }
        if (it.getBooleanExtra("mirror", false)) {
            // Mirrored before it is handed to the view, so both the preview and the saved image
            // are flipped.
            photo = BitmapLoader.mirror(photo);
        }
        // Without the camera's settings (from the gallery) the camera's last filter and beauty.
        CameraHelper camera = CameraHelper.getInstance(this);
        FilterManager.init(this);
        List<Filter> filters = FilterManager.getDisplayFilterList();
        // Clamps the camera's remembered index to the list: with 10 filters and a saved index of
        // 12, the last filter (index 9) is chosen.
        Filter filter = filters.get(Math.min(camera.getLastFilterIndex(), filters.size() - 1));
        if (it.hasExtra("filter")) {
            // A filter named in the extras replaces the remembered one.
            filter = new Filter(this, it.getStringExtra("filter"));
        }
        // Without a beauty extra the camera's level is scaled by 0.25, so level 2 gives 0.5.
        float beauty = it.getFloatExtra("beauty", camera.getBeautyLevel() * 0.25f);

        filterView = (FilterView) findViewById(R.id.pre_editor_filter_view);
        filterView.setFilter(filter, 0);
        filterView.setStrength(it.getFloatExtra("strength", 0.7f));
        filterView.setBrightness(it.getFloatExtra("brightness", 0.5f));
        // Blur and vignette arrive as floats and are truncated to ints.
        filterView.setBlur((int) it.getFloatExtra("blur", 0));
        filterView.setVignette((int) it.getFloatExtra("vignette", 0));
        filterView.setBeauty(beauty);
        filterView.setFaceRect((RectF) it.getParcelableExtra("faceRect"));
        filterView.setWatermarkIndex(appEnvironment.getWatermarkIndex());
        filterView.setImage(photo);

        // The panel learns whether the activity is being recreated (savedInstanceState present)
        // and the aspect, which defaults to 0.75.
        panel = new PreEditorTopPanel(this, filterView, filter.getName(), beauty, doneMode,
                savedInstanceState != null, it.getFloatExtra("aspect", 0.75f));
        ((ViewGroup) findViewById(R.id.pre_editor_root)).addView(panel.getRootView());
        filterView.setPreviewDisplayRectDoneListener(new FilterView.PreviewRectListener() {
            @Override
            public void onPreviewRectDone(RectF rect) {
                // Each time the view settles where the picture is drawn, the panel lays itself out
                // against that rectangle.
                panel.updateForImageRect(rect);
            }
        });
    }

    public void applyFilter(Filter filter) {
        filterView.setFilter(filter, 0);
    }

    /** The watermark shown on the picture (index 0 = none). */
    public Watermark getWatermark() {
        return WatermarkFactory.getWatermarks().get(appEnvironment.getWatermarkIndex());
    }

    /**
     * Renders the photo at its full size with the current filter, effects and watermark, writes
     * it as a JPEG to the media store (and, in done mode, to the capture's output Uris), then
     * calls back on the UI thread.
     */
    public void saveImage(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                Uri uri = null;
                try {
                    long time = System.currentTimeMillis();
                    // The file name comes from the current time in milliseconds, and the same time
                    // is passed to the media store entry.
                    path = MediaStoreSaver.SAVE_DIRECTORY + "/IMG_" + time + ".jpg";
                    // Rendering runs here on the worker thread. Outside done mode an empty set
                    // means no extra output Uris.
                    uri = MediaStoreSaver.save(getContentResolver(), path, time, filterView.render(photo),
                            doneMode ? appEnvironment.getCaptureUris() : new HashSet<Uri>());
                } catch (Exception e) {
                    // Any failure, in rendering or in writing, reaches the callback as a null path
                    // and a null Uri.
                    path = null;
                    uri = null;
                }
                final String savedPath = path;
                final Uri savedUri = uri;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fields are written on the UI thread before the callback, so a
                        // finishEditing called from the callback returns this save.
                        PreEditorActivity.this.savedPath = savedPath;
                        PreEditorActivity.this.savedUri = savedUri;
                        callback.onSaved(savedPath, savedUri);
                    }
                });
            }
        }, "preEditorSave").start();
    }

    /** Returns the saved photo (its Uri, and its path as send_path) to the caller. */
    public void finishEditing() {
        Intent data = new Intent();
        // Before any save, or after a failed one, the result carries a null Uri and a null
        // send_path.
        data.setData(savedUri);
        data.putExtra("send_path", savedPath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel resumes after the activity and pauses before it.
        panel.onResume();
    }

    @Override
    protected void onPause() {
        panel.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The panel gets the first chance to consume Back; the activity closes only when the panel
        // declines.
        if (!panel.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** A share screen's result that leads elsewhere is passed up. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored; every result goes to BaseActivity's passResultUp.
        passResultUp(resultCode, data);
    }
}
