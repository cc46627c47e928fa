/*
 * Exercises the collage editor from each of its entry points. These are photos picked in the
 * gallery, a template key, a single photo, an online template from a local content server, a
 * capture request with per-shot filters and emoji, and a teardown during a background album scan.
 * Each test builds the activity through open, which waits until the fragment's private
 * netTemplatesLoaded flag is true. It then reads the rendered collage from getCollageBitmap and
 * checks colours at cell centres within a tolerance, since every photo is a single-colour JPEG.
 * Touches are given in fractions of the collage's square side, and touch maps them to view pixels.
 */
package com.solmevia.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.contentserver.ContentServer;
import com.melnetor.gallery.FakeMediaProvider;
import com.melnetor.gallery.GalleryPickTest;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.MediaStoreSaver;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.collage.CollageFragment;
import com.ufotosoft.gallery.widget.GalleryLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode makes bitmaps really drawn and JPEGs really encoded and decoded, and every
 * colour check depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * The colour the emoji checks expect at the emoji's spot; it is compared with the same
     * tolerance as the photos.
     */
    private static final int EMOJI_YELLOW = Color.rgb(255, 193, 7);
    /**
     * Each test's photos and capture output are created here, and the rule deletes them after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;
    private CollageFragment fragment;

    @Before
    public void noServer() {
        // Set before every test; only the online-template test replaces it, with its own server's
        // URL.
        AppConfig.getInstance().setServerUrl("http://127.0.0.1:1");
    }

    @Test
    public void threePhotosPickedInTheGalleryMakeAGridCollageThatIsSavedAndShared() throws Exception {
        FakeMediaProvider media = FakeMediaProvider.install();
        for (int color : new int[] {Color.RED, Color.GREEN, Color.BLUE}) {
            // All three photos go into bucket 11, named Camera.
            media.add(photo(color), 11, "Camera");
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.main_collage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        GalleryLayout photos = gallery.findViewById(R.id.gallery_layout);
        GalleryPickTest.waitForList(photos);
        // Child 0 is clicked first and the list awaited again; only after that are children 1 to 3
        // clicked as the three photos.
        photos.getChildAt(0).performClick();
        GalleryPickTest.waitForList(photos);
        for (int i = 1; i <= 3; i++) {
            photos.getChildAt(i).performClick();
        }
        gallery.findViewById(R.id.gallery_collage_done).performClick();
        // The gallery's result intent becomes the editor's own start intent.
        open(shadowOf(gallery).getNextStartedActivityForResult().intent);
        // Newest photo first.
        Bitmap collage = fragment.getCollageBitmap();
        assertColors(collage, Color.BLUE, Color.GREEN, Color.RED);

        activity.findViewById(R.id.iv_save_img).performClick();
        // Only files named collage_ in the shared save directory are counted, so exactly one means
        // one save was written.
        File[] saved = new File(MediaStoreSaver.SAVE_DIRECTORY).listFiles((dir, name) -> name.startsWith("collage_"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertColors(jpeg, Color.BLUE, Color.GREEN, Color.RED);
        // A PNG copy is written to target/collage-saved.png, and nothing reads it back.
        try (FileOutputStream out = new FileOutputStream("target/collage-saved.png")) {
            jpeg.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView tip = activity.findViewById(R.id.gallery_collage_save_toast_text);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.edit_save_succeed), tip.getText().toString());

        activity.findViewById(R.id.iv_topbar_jump).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's collage marker must be 3; the default of 1 shows up only when the
        // extra is missing.
        assertEquals(3, share.getIntExtra("shareActivityCallFromCollage", 1));
        assertEquals(saved[0].getPath(), share.getStringExtra("shareImagePath"));

        // The share screen's "continue collage" (from_type 14) comes back home, which opens the gallery again.
        AppConfig.getInstance().setAppTempInt("from_type", 14);
        home.pause().resume();
        // Home starts the gallery again, with enter_edit set to collage.
        assertEquals("collage", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("enter_edit"));
    }

    @Test
    public void dragSwapsCellsBorderChangesGapsRotateTurnsEffectChangesOneCell() throws Exception {
        open(photo(Color.RED), photo(Color.GREEN), photo(Color.BLUE));
        View view = activity.findViewById(R.id.collage_view);
        // Pressing at the first column's centre (1/6) and lifting at the third's (5/6) swaps those
        // cells: red, green, blue become blue, green, red.
        drag(view, 1 / 6f, 0.5f, 5 / 6f, 0.5f);
        assertColors(fragment.getCollageBitmap(), Color.BLUE, Color.GREEN, Color.RED);

        // x 360 is where the first and second columns meet, and the white there is the gap between
        // cells.
        assertEquals(Color.WHITE, fragment.getCollageBitmap().getPixel(360, 540));
        View border = activity.findViewById(R.id.btn_bounder);
        border.performClick();
        border.performClick();
        border.performClick();
        // After three presses of the border button, x 362, two pixels right of that line, shows
        // the middle photo's green instead of the gap.
        assertNear(Color.GREEN, fragment.getCollageBitmap(), 362, 540);

        // A press and release at one point, the middle cell's centre, selects that cell and opens
        // the cell menu.
        drag(view, 0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_cell_menu).getVisibility());
        activity.findViewById(R.id.collage_menu_effect).performClick();
        Bitmap effected = fragment.getCollageBitmap();
        // The effect changes only the middle cell: its centre is no longer green, while the right
        // cell stays red.
        assertFalse(near(Color.GREEN, effected, 540, 540));
        assertNear(Color.RED, effected, 900, 540);

        activity.findViewById(R.id.collage_menu_rotate).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.collage_cell_menu).getVisibility());
        // The first back press does not finish the activity; it leaves a dialog, and that dialog's
        // confirm button finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // After the rotate, the pixel at (540, 180) is expected to be blue.
        assertNear(Color.BLUE, fragment.getCollageBitmap(), 540, 180);
        ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The host's template key picks that template in the grid list, the tab the host asked for. */
    @Test
    public void theHostsTemplateKeyIsPreselectedInTheGridList() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("collage", "collage/c_3_2")
                .putExtra("paths", new String[] {photo(Color.RED), photo(Color.GREEN), photo(Color.BLUE)})
                .putExtra("bucket_ids", new int[3]));
        // For this key the btn_dorge tab is selected, and the layout puts red on the left, green
        // top right and blue bottom right.
        assertTrue(activity.findViewById(R.id.btn_dorge).isSelected());
        Bitmap collage = fragment.getCollageBitmap();
        assertNear(Color.RED, collage, 324, 540);
        assertNear(Color.GREEN, collage, 864, 270);
        assertNear(Color.BLUE, collage, 864, 810);
    }

    @Test
    public void onePhotoFillsEveryCellAndReplacingItFromAnAlbumDropsTheEffects() throws Exception {
        // The album photo is yellow and sits in bucket 11, the same bucket the editor's only photo
        // claims.
        FakeMediaProvider.install().add(photo(Color.YELLOW), 11, "Camera");
        open(new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("paths", new String[] {photo(Color.RED)}).putExtra("bucket_ids", new int[] {11}));
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_dorgelayout)).getChildAt(0);
        // Child 5 of the first template row is a four-cell layout. With one photo every cell shows
        // it, so the top-left (270, 270) and bottom-right (810, 810) centres are both red.
        row.getChildAt(5).performClick();
        Bitmap four = fragment.getCollageBitmap();
        assertNear(Color.RED, four, 270, 270);
        assertNear(Color.RED, four, 810, 810);

        // A tap at (0.75, 0.25) selects the top-right cell, whose centre is (810, 270) in the 1080
        // px collage.
        drag(activity.findViewById(R.id.collage_view), 0.75f, 0.25f, 0.75f, 0.25f);
        activity.findViewById(R.id.collage_menu_effect).performClick();
        assertFalse(near(Color.RED, fragment.getCollageBitmap(), 810, 270));

        activity.findViewById(R.id.collage_menu_replace).performClick();
        assertTrue(fragment.isGalleryShown());
        GalleryLayout album = activity.findViewById(R.id.layout_content_gallery);
        GalleryPickTest.waitForList(album);
        // Picking the album's first photo closes the gallery and fills the cells with yellow, the
        // top-right one included, so its effect is gone.
        album.getChildAt(0).performClick();
        assertFalse(fragment.isGalleryShown());
        Bitmap replaced = fragment.getCollageBitmap();
        assertNear(Color.YELLOW, replaced, 270, 270);
        assertNear(Color.YELLOW, replaced, 810, 270);
        assertNear(Color.YELLOW, replaced, 810, 810);
    }

    @Test
    public void anOnlineTemplateIsDownloadedWhenTappedAndThenLaysOutThePhotos() throws Exception {
        // A local content server serves the template files from stubs/contentserver-data; the
        // finally block stops it even when an assert fails.
        ContentServer server = ContentServer.start(new File("stubs/contentserver-data"), 0);
        try {
            AppConfig.getInstance().setServerUrl(server.getUrl());
            open(photo(Color.RED));
            ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_dorgelayout)).getChildAt(0);
            // Child 7 of the first row is an online template, and the tap starts its download.
            row.getChildAt(7).performClick();
            // Red at (540, 360) means the old layout still shows. The loop polls up to 500 times,
            // 10 ms apart, about five seconds.
            for (int i = 0; i < 500 && near(Color.RED, fragment.getCollageBitmap(), 540, 360); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The downloaded zip is kept under the app's files directory, in new_collage_list.
            assertTrue(new File(activity.getFilesDir(), "new_collage_list/c_3_9.zip").exists());
            Bitmap rows = fragment.getCollageBitmap();
            // In the new layout a white gap crosses (540, 360), with the photo above it at y 180
            // and below it at y 900.
            assertEquals(Color.WHITE, rows.getPixel(540, 360));
            assertNear(Color.RED, rows, 540, 180);
            assertNear(Color.RED, rows, 540, 900);
        } finally {
            server.stop();
        }
    }

    /**
     * A collage shot for a capture request: each cell with its filter and its emoji, retake of the
     * selected cell; back from the retake, save returns the collage to the request.
     */
    @Test
    public void aCameraCollageOffersRetakeOfTheSelectedCellAndReturnsToACaptureRequest() throws Exception {
        FakeMediaProvider.install();
        File output = folder.newFile();
        // The capture request's output file is registered in AppConfig, and the save below must
        // write the collage into it.
        AppConfig.getInstance().addCaptureUri(Uri.fromFile(output));
        Uri[] shots = {Uri.fromFile(new File(photo(Color.RED))), Uri.fromFile(new File(photo(Color.GREEN)))};
        // Each shot is shown with the filter it was taken with: Mono turns the red one grey.
        float[] none = {0, 0}, full = {1, 1}, neutral = {0.5f, 0.5f};
        // Every per-shot extra is an array with index 0 for the red shot and 1 for the green one;
        // a strength of 1 applies each filter in full.
        Intent camera = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("uri", shots)
                .putExtra("collage", "collage/1_1_2_2 _emoji")
                .putExtra("filter", new String[] {"filters/normal/Mono", "filters/normal/Clear"})
                .putExtra("strength", full).putExtra("brightness", neutral).putExtra("blur", none)
                .putExtra("vignette", none).putExtra("beauty", none).putExtra("mirror", new boolean[2])
                .putExtra("emoji", new String[] {"collage/1_1_2_2 _emoji/emoji_0.png", null})
                .putExtra("camera_start_from_what_intent", true);
        open(camera);
        // Only the first column is checked: at x 180 the red shot, filtered, is grey.
        assertColors(fragment.getCollageBitmap(), Color.rgb(76, 76, 76));
        // The first cell's emoji (a yellow disc) at the middle of its bottom, as the camera's preview showed it.
        assertNear(EMOJI_YELLOW, fragment.getCollageBitmap(), 270, 760);
        // A tap three quarters across and halfway down selects the second cell; retake finishes
        // the editor with replace 1, that cell's index.
        drag(activity.findViewById(R.id.collage_view), 0.75f, 0.5f, 0.75f, 0.5f);
        activity.findViewById(R.id.collage_menu_retake).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("replace", -1));

        // The editor is opened again with the same intent, as after a retake.
        open(camera);
        activity.findViewById(R.id.iv_save_img).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getData() != null);
        // The output file holds the saved collage, with the emoji at the same spot as on screen.
        assertNear(EMOJI_YELLOW, BitmapFactory.decodeFile(output.getPath()), 270, 760);
        // The photo folder outlives the test: the gallery collage's test counts what is in it.
        assertTrue(new File(result.getStringExtra("send_path")).delete());
    }

    /** Leaving the editor while the album refresh of its resume still queries the media store crashes nothing. */
    @Test
    public void leavingWhileTheAlbumsAreStillQueriedCrashesNothing() throws Exception {
        // Registered under MediaStore.AUTHORITY, so the editor's media queries reach this
        // provider.
        SlowMediaProvider media = Robolectric.setupContentProvider(SlowMediaProvider.class, MediaStore.AUTHORITY);
        media.add(photo(Color.YELLOW), 11, "Camera");
        open(photo(Color.RED));
        Thread refresh = null;
        // The resume's album refresh runs on a thread named refreshPhotoList; it is found by name
        // among all live threads while it is blocked in the provider.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            refresh = thread.getName().equals("refreshPhotoList") ? thread : refresh;
        }
        Throwable[] crash = new Throwable[1];
        // An exception thrown on that thread is stored here, so the test can assert on it after
        // the join.
        refresh.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The activity is torn down while the scan still waits, and only then is the latch
        // released.
        controller.pause().stop().destroy();
        media.scan.countDown();
        // join waits for the refresh to finish, with the activity already destroyed.
        refresh.join();
        assertNull(crash[0]);
    }

    /** The media store whose album scans off the main thread wait until the test lets them go. */
    public static class SlowMediaProvider extends FakeMediaProvider {
        final CountDownLatch scan = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only unfiltered queries of external images from a thread with no Looper wait.
            // Main-thread queries and other URIs go straight through, so the editor can still
            // start.
            if (selection == null && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && Looper.myLooper() == null) {
                try {
                    scan.await();
                } catch (InterruptedException e) {
                    // An interrupted wait fails the query with an IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** Opens the editor on the gallery's picked photos and waits for its templates, local and online. */
    private void open(String... paths) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("paths", paths).putExtra("bucket_ids", new int[paths.length]));
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        activity = controller.get();
        // The fragment is looked up in collage_container through the framework fragment manager.
        fragment = (CollageFragment) activity.getFragmentManager().findFragmentById(R.id.collage_container);
        // netTemplatesLoaded is private, so it is read by reflection; renaming the field breaks
        // every test here.
        Field loaded = CollageFragment.class.getDeclaredField("netTemplatesLoaded");
        loaded.setAccessible(true);
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds, while the templates
        // load off the main thread.
        for (int i = 0; i < 500 && !loaded.getBoolean(fragment); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(loaded.getBoolean(fragment));
    }

    /** Presses at (fromX, fromY) and lets go at (toX, toY), in units of the collage's side. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // No move events are sent between the down and the up.
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View view, int action, float x, float y) {
        // Touches map into the centred square whose side is min(width, height): in a 1080 x 1500
        // view the square starts 210 px down, so y = 0.5 lands at 210 + 540 = 750.
        int side = Math.min(view.getWidth(), view.getHeight());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (view.getWidth() - side) / 2f + side * x,
                (view.getHeight() - side) / 2f + side * y, 0));
    }

    private String photo(int color) throws Exception {
        // A 300 x 200 image saved at JPEG quality 100, so each decoded pixel stays close to the
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** The three columns of a 1080 px collage show these colours. */
    private static void assertColors(Bitmap collage, int... colors) {
        for (int i = 0; i < colors.length; i++) {
            // These are the column centres of a 1080 px collage, 180, 540 and 900, all on the
            // middle row at y = 540.
            assertNear(colors[i], collage, 180 + 360 * i, 540);
        }
    }

    /** The photos went through JPEG: near enough. */
    private static boolean near(int color, Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Each channel must be within 23 of the expected value: for an expected 255, a decoded 240
        // passes and 231 fails.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    private static void assertNear(int color, Bitmap bitmap, int x, int y) {
        assertTrue(near(color, bitmap, x, y));
    }
}
