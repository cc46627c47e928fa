/*
 * Builds the photo list for CollageFragment from the launching intent and hosts it. Camera shots
 * are first re-rendered with their filter settings and emoji into cache files, while gallery
 * photos are used as picked. The activity answers the fragment's host calls: worker threads,
 * placing the cell menu, data requests, and saving with optional sharing or returning the result
 * to a capture caller. savedPath and savedUri remember the last successful save, so an unedited
 * collage is not saved twice. The share screen's result is passed on through passResultUp.
 */
package com.solmevia.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.collage.CollageSession;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.MediaStoreSaver;
import com.melnetor.util.UriUtil;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.display.PreviewSizeIsometricView;
import com.solmevia.photo.collage.CollageFragment;
import com.ufotosoft.collage.CollageView;
import com.ufotosoft.gallery.utils.GalleryUtil;
import com.ufotosoft.gallery.utils.GalleryUtil.PhotoInfo;
import com.ufotosoft.template.CollageInfo;
import com.ufotosoft.template.CollageResUtil;
import com.ufotosoft.template.NetCollageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The collage editor: hosts CollageFragment with the camera's collage shots (extra "uri", a Uri
 * array) or the gallery's picked photos (extras "paths" and "bucket_ids"), and a small menu over
 * the selected cell.
 */
public class CollageActivity extends BaseActivity implements CollageFragment.CollageHost, View.OnClickListener {
    /**
     * Request code of the share screen; only results under it are passed up in onActivityResult.
     */
    private static final int REQUEST_SHARE = 1;

    private CollageFragment fragment;
    private View cellMenu;
    /**
     * Null until a save succeeds and cleared again when a later save fails; onSaveRequested saves
     * anew whenever it is null.
     */
    private String savedPath;
    private Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        cellMenu = findViewById(R.id.collage_cell_menu);
        for (int id : new int[] {R.id.collage_menu_replace, R.id.collage_menu_rotate, R.id.collage_menu_effect,
                R.id.collage_menu_retake}) {
            findViewById(id).setOnClickListener(this);
        }
        // The presence of this extra chooses the camera path; the gallery extras are read only
        // without it.
        Parcelable[] uris = getIntent().getParcelableArrayExtra("uri");
        // Retake returns to the camera, so only a camera collage offers it.
        findViewById(R.id.collage_menu_retake).setVisibility(uris != null ? View.VISIBLE : View.GONE);
        List<PhotoInfo> photos = new ArrayList<>();
        if (uris != null) {
            for (int i = 0; i < uris.length; i++) {
                // Camera shots carry bucket id 0, and shot i is rendered with entry i of each
                // per-cell extra.
                photos.add(photo(renderShot(UriUtil.getPath(this, (Uri) uris[i]), i), 0));
            }
        } else {
            String[] paths = getIntent().getStringArrayExtra("paths");
            int[] bucketIds = getIntent().getIntArrayExtra("bucket_ids");
            // bucket_ids must be at least as long as paths, as index i is read from both.
            for (int i = 0; i < paths.length; i++) {
                photos.add(photo(paths[i], bucketIds[i]));
            }
        }
        // The first photo's bucket becomes the fragment's bucket, so at least one photo is needed.
        fragment = new CollageFragment().setPhotos(photos).setBucketId(photos.get(0).bucketId)
                .setBuckets(new ArrayList<>(GalleryUtil.queryBuckets(getContentResolver()))).setActivity(this);
        getFragmentManager().beginTransaction().add(R.id.collage_container, fragment).commit();
    }

    /**
     * The camera's shot i with the filter settings it was taken with (extras "filter", "strength",
     * …, one entry a cell), written to the cache; the shot as it is when that fails.
     */
    private String renderShot(String path, int i) {
        Intent it = getIntent();
        // FilterManager is set up before the Filter is made from the cell's filter name.
        FilterManager.init(this);
        FilterView view = new FilterView(this, null);
        view.setFilter(new Filter(this, it.getStringArrayExtra("filter")[i]), 0);
        view.setStrength(it.getFloatArrayExtra("strength")[i]);
        view.setBrightness(it.getFloatArrayExtra("brightness")[i]);
        // Blur and vignette arrive as float extras but are set as whole numbers, dropping any
        // fraction.
        view.setBlur((int) it.getFloatArrayExtra("blur")[i]);
        view.setVignette((int) it.getFloatArrayExtra("vignette")[i]);
        view.setBeauty(it.getFloatArrayExtra("beauty")[i]);
        // The shot is decoded through BitmapLoader.decodeScaled with 1600 x 1600, and the cell's
        // mirror flag flips it before filtering.
        Bitmap shot = BitmapLoader.decodeScaled(path, 1600, 1600);
        if (it.getBooleanArrayExtra("mirror")[i]) {
            shot = BitmapLoader.mirror(shot);
        }
        Bitmap cell = view.render(shot);
        // The cell's emoji where the camera's preview showed it: on the middle of the shot at the cell's aspect.
        PreviewSizeIsometricView preview = new PreviewSizeIsometricView(this, null);
        preview.setPreviewRect(new RectF(0, 0, cell.getWidth(), cell.getHeight()));
        // The part of the collage extra after its "collage/" prefix names the CollageSession,
        // whose aspect for cell i sizes the active rect. For a 1200 x 1600 cell at aspect 0.75,
        // the active rect is the whole cell, so the emoji is 400 px wide at its bottom centre.
        preview.setZoom((float) new CollageSession(this, it.getStringExtra("collage").substring("collage/".length())).getAspectRatio(i));
        preview.setEmoji(it.getStringArrayExtra("emoji")[i]);
        preview.drawEmoji(new Canvas(cell));
        // One file per cell index in the cache dir, overwritten on every render and written as
        // JPEG at quality 95.
        File out = new File(getCacheDir(), "collage_cell_" + i + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cell.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            return out.getPath();
        } catch (IOException e) {
            // On a write failure the cell falls back to the unfiltered shot without the emoji.
            return path;
        }
    }

    private static PhotoInfo photo(String path, int bucketId) {
        PhotoInfo photo = new PhotoInfo();
        photo.path = path;
        photo.bucketId = bucketId;
        return photo;
    }

    @Override
    public void runOnWorker(Runnable runnable) {
        // Each call starts a new thread; nothing here pools or joins them.
        new Thread(runnable, "collage-worker").start();
    }

    /** Shows the cell menu centred on rect (window coordinates); a null rect keeps its place. */
    @Override
    public void adjustCell(int visibility, RectF rect) {
        cellMenu.setVisibility(visibility);
        if (rect != null) {
            View root = findViewById(R.id.collage_root);
            int[] origin = new int[2];
            root.getLocationInWindow(origin);
            // Measuring with an unspecified size gives the menu's natural size before layout,
            // which the centring needs.
            cellMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = cellMenu.getMeasuredWidth();
            float x = rect.centerX() - origin[0] - w / 2f;
            // Only x is kept inside the root. With a rect centred at x 100, the root at 0 and a
            // 300 px menu, x is -50 and becomes 0. y is centred on the rect without clamping.
            cellMenu.setX(Math.max(0, Math.min(x, root.getWidth() - w)));
            cellMenu.setY(rect.centerY() - origin[1] - cellMenu.getMeasuredHeight() / 2f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.collage_menu_replace) {
            fragment.showGallery();
        } else if (id == R.id.collage_menu_rotate) {
            fragment.rotateCollage();
            fragment.clearCollage();
        } else if (id == R.id.collage_menu_effect) {
            applyNextEffect();
        } else if (id == R.id.collage_menu_retake) {
            int cell = ((CollageView) findViewById(R.id.collage_view)).getSelectedCell();
            // The selected cell's index goes back under "replace", naming the shot to retake.
            setResult(RESULT_OK, new Intent().putExtra("replace", cell));
            finish();
        }
    }

    /** The selected cell's photo with the normal filter after the cell's current one. */
    private void applyNextEffect() {
        Bitmap photo = fragment.getCurrentBitmap();
        if (photo == null) {
            return;
        }
        FilterManager.init(this);
        List<Filter> filters = FilterManager.getNormalFilters();
        // A cell without an effect counts as the first filter (Clear), so a tap always changes it.
        Filter next = filters.get((Math.max(0, filters.indexOf(fragment.getEffect())) + 1) % filters.size());
        // The photo is filtered at strength 1 and handed back together with the filter, so the
        // fragment records the cell's effect.
        fragment.applyEffect(next.apply(photo, 1f), next);
    }

    /**
     * Saves the collage as a JPEG in the photo folder (again only if edited since), then shares it if
     * asked; for a capture request it is also written to the caller's output and returned.
     */
    @Override
    public void onSaveRequested(boolean share, boolean edited) {
        boolean forCapture = getIntent().getBooleanExtra("camera_start_from_what_intent", false);
        // An unedited collage with a successful save is not written again; the same path and uri
        // are reused.
        if (edited || savedPath == null) {
            // One timestamp both names the file and goes to the save.
            long time = System.currentTimeMillis();
            String path = MediaStoreSaver.SAVE_DIRECTORY + "/collage_" + time + ".jpg";
            try {
                // A capture request passes the caller's capture uris from appEnvironment; other
                // saves pass an empty set.
                savedUri = MediaStoreSaver.save(getContentResolver(), path, time, fragment.getCollageBitmap(),
                        forCapture ? appEnvironment.getCaptureUris() : new HashSet<Uri>());
                savedPath = path;
            } catch (IOException e) {
                Log.e("CollageActivity", "save", e);
                // Clearing the path makes the toast report failure and makes the next request
                // retry the save.
                savedPath = null;
            }
        }
        fragment.showSaveToast(savedPath != null);
        if (forCapture && savedPath != null) {
            // A capture request gets the collage back, as the pre-editor's done mode returns its photo.
            setResult(RESULT_OK, new Intent().setData(savedUri).putExtra("send_path", savedPath));
            finish();
        } else if (share && savedPath != null) {
            // The share screen's result comes back to onActivityResult under REQUEST_SHARE.
            startActivityForResult(new Intent(this, ShareActivity.class).setData(savedUri)
                    .putExtra("shareImagePath", savedPath).putExtra("shareActivityCallFromCollage", 3), REQUEST_SHARE);
        }
    }

    /** 1, count: the content server's online templates; 2: false, the grid list first; 3: the template key to preselect. */
    @Override
    public Object request(Object... args) {
        // args[0] must be an Integer; any code other than 1 or 2 returns the collage extra.
        int what = (Integer) args[0];
        if (what == 1) {
            return onlineCollages();
        } else if (what == 2) {
            return false;
        }
        String collage = getIntent().getStringExtra("collage");
        // An empty string when the intent has no collage extra, so the caller never gets null.
        return collage == null ? "" : collage;
    }

    private List<CollageInfo> onlineCollages() {
        List<CollageInfo> list = new ArrayList<>();
        try {
            // The response of a GET to the app server's /list/collage; each item must have
            // fileName and downloadUrl strings.
            JSONArray items = new JSONArray(VotePresenter.request("GET",
                    AppConfig.getInstance().getServerUrl() + "/list/collage", null));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add(new NetCollageInfo(CollageResUtil.getDownloadDir(this), item.getString("fileName"),
                        item.getString("downloadUrl")));
            }
        } catch (IOException | JSONException e) {
            // On failure the items read so far are kept, so the list may be partial or empty but
            // never null.
            Log.w("CollageActivity", "online collages: " + e);
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the gallery. For an edited collage it then clears it and asks through
        // the back dialog. Only otherwise does it close the activity.
        if (fragment.isGalleryShown()) {
            fragment.returnToEditor();
        } else if (fragment.edited) {
            fragment.clearCollage();
            fragment.showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    /** A share screen button that leads elsewhere ("toback" naming another screen) or an action for the camera is passed up. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            // Any result code and data, including a cancel, is forwarded.
            passResultUp(resultCode, data);
        }
    }
}
