/*
 * Tests the photo editor, opened on a generated two-colour photo, end to end through to the saved
 * file. The first test runs the gallery flow: it changes the filter and beauty level, picks a
 * watermark, saves, and checks the decoded pixels. The second test runs the capture flow, in which
 * the editor saves the shot and returns it to the caller. The static helpers are shared with
 * PreEditorShareTest: photo() makes the input, idle() advances the main looper, and savedPath()
 * reads the saved file back from the media store. The @After step empties the save directory, so
 * each test starts with no saved photos.
 */
package com.solmevia.photo.editor;

import static com.solmevia.photo.camera.CameraTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.FakeMediaProvider;
import com.melnetor.util.MediaStoreSaver;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorSaveTest {
    /**
     * The two half colours of the test photo; tests pick them out of the saved file again with
     * assertNear rather than an exact match, because JPEG changes them slightly.
     */
    static final int LEFT = 0xff8040a0, RIGHT = 0xff40a080;

    /** A 400x300 JPEG, left half LEFT, right half RIGHT. */
    static Uri photo() throws Exception {
        // The split is at x = 200. The checks at x = 100 and x = 300 fall well inside one half
        // each, away from the JPEG blur at the edge.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(LEFT);
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, RIGHT);
            }
        }
        File file = File.createTempFile("shot", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the colours close enough for assertNear's tolerance.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Runs the main thread's due work and a frame (layout). */
    static void idle() {
        // Uses 50 ms instead of idle(), so delayed main-thread messages within that window, such
        // as a layout pass, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static int indexOf(String name) {
        // Initialises the manager before every lookup, so the helper also works before any
        // activity has started. A name not in the display list gives -1.
        FilterManager.init(RuntimeEnvironment.getApplication());
        List<Filter> filters = FilterManager.getDisplayFilterList();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static String savedPath() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA}, null, null, null);
        // Only the first row is read, so a caller expects the editor's saved photo to be the only
        // row, or the first one. With no rows, getString fails.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    static void assertNear(int expected, int actual) {
        // Sums the absolute differences of the three channels and ignores alpha. For example,
        // 0xff808080 against 0xff868686 differs by 6 per channel, 18 in all, which passes; 8 per
        // channel (24) fails.
        int difference = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), difference < 24);
    }

    /** The photo directory outlives a test (its path is a static): other tests count its files. */
    @After
    public void deleteSavedPhotos() {
        // The directory comes from a static path, so files left by one test would otherwise change
        // what later tests find.
        for (File file : new File(MediaStoreSaver.SAVE_DIRECTORY).listFiles()) {
            file.delete();
        }
    }

    @Test
    public void aPhotoFromTheGalleryIsEditedAndSavedWithFilterAndWatermark() throws Exception {
        FakeMediaProvider.install();
        // Sets the camera's stored filter before the editor is built, so the editor opens on it.
        CameraHelper.getInstance(RuntimeEnvironment.getApplication()).setFilterIndex(indexOf("Warm"));
        // openFrom 2 is the value the gallery sends when it opens the editor, as
        // PreEditorShareTest checks.
        Intent start = new Intent().setData(photo()).putExtra("openFrom", 2);
        final PreEditorActivity editor = Robolectric.buildActivity(PreEditorActivity.class, start).setup().get();
        idle();
        FilterView filterView = (FilterView) editor.findViewById(R.id.pre_editor_filter_view);
        // The camera's last filter.
        assertEquals("Warm", filterView.getFilter().getName());

        editor.findViewById(R.id.ctfilter).performClick();
        idle();
        RecyclerView filters = (RecyclerView) editor.findViewById(R.id.filter_recyclerView_view);
        // The holder for a row exists only after the list has scrolled to it and laid out, hence
        // the idle() before the lookup.
        filters.scrollToPosition(indexOf("Mono"));
        idle();
        filters.findViewHolderForAdapterPosition(indexOf("Mono")).itemView.performClick();
        assertEquals("Mono", filterView.getFilter().getName());

        editor.findViewById(R.id.ctpercent).performClick();
        editor.findViewById(R.id.beauty_level_five).performClick();
        // The level change is applied off the main thread, so the test polls for beauty 1f instead
        // of checking at once.
        waitFor(() -> filterView.getBeauty() == 1f);

        // Tapping the watermark on the picture opens the list; the third watermark is picked.
        editor.findViewById(R.id.watermark_view).performClick();
        idle();
        // The watermark list is the second child of its container.
        RecyclerView marks = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.watermark_list)).getChildAt(1);
        marks.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, AppConfig.getInstance().getWatermarkIndex());
        // A positive width shows that the chosen watermark has been measured and placed on the
        // picture.
        assertTrue(editor.findViewById(R.id.watermark_view).getLayoutParams().width > 0);

        editor.findViewById(R.id.iv_save_img).performClick();
        final View tips = editor.findViewById(R.id.rl_save_tips);
        // Saving finishes asynchronously; the tips panel becomes visible when it is done.
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(editor.getString(R.string.edit_save_succeed),
                ((TextView) editor.findViewById(R.id.tv_save_tips)).getText().toString());

        Bitmap saved = BitmapFactory.decodeFile(savedPath());
        // A width of 400 shows the photo is saved at its source size, not at the preview's size.
        assertEquals(400, saved.getWidth());
        // Saving writes the media store's RELATIVE_PATH: no version below 29 may install the app.
        assertTrue(editor.getApplicationInfo().minSdkVersion >= Build.VERSION_CODES.Q);
        Bitmap left = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        left.eraseColor(LEFT);
        // Runs the Mono filter on one LEFT pixel at strength 0.7 to get the colour that the saved
        // left half must come close to.
        int mono = new Filter(editor, "filters/normal/Mono").apply(left, 0.7f).getPixel(0, 0);
        assertNear(mono, saved.getPixel(100, 150));
        // The watermark in the bottom right corner (its left edge) is not the picture.
        int mark = saved.getPixel(400 - 10 - 100 + 4, 300 - 10 - 8);
        assertTrue(Math.abs(Color.red(mark) - Color.red(saved.getPixel(300, 150))) > 30
                || Math.abs(Color.blue(mark) - Color.blue(saved.getPixel(300, 150))) > 30);
    }

    @Test
    public void doneModeSavesTheCameraShotAndReturnsIt() throws Exception {
        FakeMediaProvider.install();
        // The third-party caller's EXTRA_OUTPUT, as the camera registered it.
        File output = File.createTempFile("output", ".jpg");
        // The file is registered as the capture target before the editor starts; the last
        // assertion checks that it was written.
        AppConfig.getInstance().addCaptureUri(Uri.fromFile(output));
        // The extras give a filter path, a strength of 1, the mirror flag and the intent-start
        // flag; the next assertion shows that in this mode the gallery strip is hidden.
        Intent start = new Intent().setData(photo()).putExtra("filter", "filters/normal/Clear")
                .putExtra("strength", 1f).putExtra("mirror", true).putExtra("camera_start_from_what_intent", true);
        final PreEditorActivity editor = Robolectric.buildActivity(PreEditorActivity.class, start).setup().get();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.gallery_layout).getVisibility());

        editor.findViewById(R.id.takePic).performClick();
        // The save runs asynchronously and ends with finish(), so the test waits for finishing
        // before it reads the result.
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result gives the saved file's path under send_path and a content uri as its data.
        assertEquals(savedPath(), result.getStringExtra("send_path"));
        assertTrue(result.getData() != null);
        // Saved as the camera's mirror setting shows it: the halves swapped.
        Bitmap saved = BitmapFactory.decodeFile(savedPath());
        // After mirroring, the left half holds RIGHT and the right half holds LEFT.
        assertNear(RIGHT, saved.getPixel(100, 150));
        assertNear(LEFT, saved.getPixel(300, 150));
        // The caller's output file holds the same mirrored image.
        assertNear(RIGHT, BitmapFactory.decodeFile(output.getPath()).getPixel(100, 150));
    }
}
