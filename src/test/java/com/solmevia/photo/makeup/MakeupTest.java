/*
 * Tests the makeup screen on generated portraits. It covers face detection and the 3:4 crop, the
 * compare button, downloading a style from a local content server, the strength bar, saving with a
 * watermark, marking a face by hand, and saving before the style list has loaded. Each test starts
 * the activity through start() on a file from photo(). settle() then drains the activity's
 * background worker and the main looper before reading the shown bitmap with shown(). Colour
 * changes are measured by redness(), the sum of red minus green over every pixel.
 */
package com.solmevia.photo.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.contentserver.ContentServer;
import com.melnetor.share.MakeupShareActivity;
import com.melnetor.util.AppInitHelper;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.camera.CameraTestBase;
import com.solmevia.photo.R;
import com.thundersoft.hz.selfportrait.makeup.MKFacePointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupTest {

    @Test
    public void portraitFromTheGalleryGetsMakeupAndIsSaved() throws Exception {
        // Port 0 lets the server take any free port; its URL is handed to the app's config before
        // the activity starts.
        ContentServer server = ContentServer.start(new File("stubs/contentserver-data"), 0);
        AppConfig.getInstance().setServerUrl(server.getUrl());
        AppConfig.getInstance().setWatermarkState(1);
        MakeupActivity activity = start(photo(480, 800, true));
        View compare = activity.findViewById(R.id.makeup_btn_compare);
        settle();
        assertTrue(compare.isEnabled());
        // 480 × 640 keeps the full width and cuts the 800 px height to a 3:4 frame.
        assertEquals(480 * 640, pixels(shown(activity)).length); // cut to 3:4 around the face

        // While the button is held the original is shown, so the ACTION_DOWN and ACTION_UP
        // readings give the before and after values.
        touch(compare, MotionEvent.ACTION_DOWN);
        long original = redness(shown(activity));
        touch(compare, MotionEvent.ACTION_UP);
        long first = redness(shown(activity));
        // The image has 307,200 pixels, so 50000 is an average rise of about 0.16 in red minus
        // green per pixel.
        assertTrue(first > original + 50000);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_makeup);
        // Passing 0 as the height spec means UNSPECIFIED, so the list takes the height of its
        // rows. The list is measured and laid out by hand, because holders exist only for rows
        // that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // Plum, on the server only
        File plum = new File(activity.getFilesDir(), "makeup_v2/Plum/makeup.txt");
        CameraTestBase.waitFor(() -> plum.exists()); // downloaded, then unpacked on the main thread
        settle();
        // The server is stopped only once the style has been unpacked and applied.
        server.stop();
        long second = redness(shown(activity));
        assertNotEquals(first, second);

        SeekBar seek = (SeekBar) activity.findViewById(R.id.makeup_seek);
        seek.setProgress(20);
        // setProgress alone does not end a drag, so the listener's stop callback is called
        // directly to apply the new strength.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        settle();
        // A lower strength (20) must leave the redness between the untouched photo and the full
        // style.
        assertTrue(redness(shown(activity)) < second && redness(shown(activity)) > original);

        activity.findViewById(R.id.iv_makeup_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeupShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("share_from_activity", 0));
        assertNotNull(share.getData()); // in the media store
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("share_Image_Path"));
        assertEquals(480, saved.getWidth());
        int light = 0; // the watermark's letters, light on the blue ground at the bottom right
        // Scans a 130 × 50 block from (340, 580); for example, i = 131 gives the pixel (341, 581).
        // The background's red value is 70, so a red value above 180 counts as a watermark pixel.
        for (int i = 0; i < 130 * 50; i++) {
            light += Color.red(saved.getPixel(340 + i % 130, 580 + i / 130)) > 180 ? 1 : 0;
        }
        assertTrue(light > 50);

        // A toback that names this activity keeps it open after the share screen returns.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK,
                new Intent().putExtra("toback", MakeupActivity.class.getCanonicalName()));
        assertFalse(activity.isFinishing());
        // The "none" watermark: its place still opens the list.
        View marks = activity.findViewById(R.id.watermark_list);
        tapWatermark(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((RecyclerView) ((ViewGroup) marks).getChildAt(1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        tapWatermark(activity);
        tapWatermark(activity);
        assertEquals(View.VISIBLE, marks.getVisibility());
        // A further strength change before Back; Back then shows the quit dialog, and confirming
        // it finishes the activity.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        settle();
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edt_lnl_quitmsg),
                ((TextView) quit.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        quit.findViewById(R.id.back_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFaceTheFaceIsMarkedByHand() throws Exception {
        MakeupActivity activity = start(photo(480, 640, false));
        settle();
        Dialog noFace = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edt_lbl_noface),
                ((TextView) noFace.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        // Reads the pixel at row 400, column 240 of the 480-wide image: in the middle, below where
        // the hand-marked points are placed.
        int before = pixels(shown(activity))[400 * 480 + 240];
        noFace.findViewById(R.id.back_dialog_confirm).performClick();
        Intent marking = shadowOf(activity).getNextStartedActivity();
        assertEquals(MKFacePointActivity.class.getName(), marking.getComponent().getClassName());

        MKFacePointActivity points = Robolectric.buildActivity(MKFacePointActivity.class, marking).setup().get();
        ImageView image = (ImageView) points.findViewById(R.id.mk_face_image);
        float[] taps = {180, 250, 300, 250, 240, 400};
        // The points are given in image pixels; the image matrix maps them to view coordinates
        // before the touches are sent.
        image.getImageMatrix().mapPoints(taps);
        for (int i = 0; i < 6; i += 2) {
            // Each point is marked by a single ACTION_UP, without a DOWN before it.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, taps[i], taps[i + 1], 0));
        }
        points.findViewById(R.id.mk_face_done).performClick();
        // The marked points come back as the marking screen's result, which is handed to the
        // makeup activity by hand.
        shadowOf(activity).receiveResult(marking, Activity.RESULT_OK, shadowOf(points).getResultIntent());

        settle();
        int after = pixels(shown(activity))[400 * 480 + 240];
        // The marked area must gain more than 20 in red minus green at the sampled pixel, compared
        // with before.
        assertTrue(Color.red(after) - Color.green(after) > Color.red(before) - Color.green(before) + 20);
    }

    @Test
    public void photoGivenOnlyAsIntentDataIsCutAroundTheFace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeupActivity.class)
                .setData(Uri.fromFile(photo(480, 800, true))).putExtra("share_from_activity", 2);
        MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
        settle();
        assertEquals(480 * 640, pixels(shown(activity)).length);
    }

    @Test
    public void savedBeforeTheMakeupListHasLoaded() throws Exception {
        // The connection request is never answered, so the style list stays loading while the save
        // runs.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the list request and never answers
            AppConfig.getInstance().setServerUrl("http://localhost:" + silent.getLocalPort());
            MakeupActivity activity = start(photo(480, 640, true));
            ImageView display = (ImageView) activity.findViewById(R.id.iv_display);
            // Waits only for the photo to be shown, not for the whole background worker, which is
            // stuck on the list request.
            CameraTestBase.waitFor(() -> display.getDrawable() != null);
            activity.findViewById(R.id.iv_makeup_save).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(480, BitmapFactory.decodeFile(share.getStringExtra("share_Image_Path")).getWidth());
        }
        // The socket is closed by now, so the pending request can end and settle() can drain the
        // worker.
        settle();
    }

    private static MakeupActivity start(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeupActivity.class)
                .putExtra("path", photo.getPath()).putExtra("share_from_activity", 2);
        return Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
    }

    /** A grey-blue JPEG; with a face: a skin-coloured oval with dark eyes and a mouth. */
    private static File photo(int w, int h, boolean face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 110, 160));
        Paint paint = new Paint();
        if (face) {
            paint.setColor(Color.rgb(225, 175, 140));
            // The oval spans x 110 to 370 and y 210 to 550 of the 480-wide canvas. The eyes sit at
            // y 340 and the mouth at y 455 to 485.
            canvas.drawOval(110, 210, 370, 550, paint);
            paint.setColor(Color.rgb(40, 30, 30));
            canvas.drawCircle(190, 340, 12, paint);
            canvas.drawCircle(290, 340, 12, paint);
            paint.setColor(Color.rgb(190, 110, 100));
            canvas.drawOval(200, 455, 280, 485, paint);
        }
        // Every call writes the same cache file, so each test overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Bitmap shown(MakeupActivity activity) {
        // Assumes the display holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_display)).getDrawable()).getBitmap();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private static long redness(Bitmap bitmap) {
        long sum = 0;
        for (int pixel : pixels(bitmap)) {
            // The grey-blue background adds 70 − 110 = −40 per pixel and the skin adds 225 − 175 =
            // 50, so the sum is often negative and only changes are compared.
            sum += Color.red(pixel) - Color.green(pixel);
        }
        return sum;
    }

    /** Draws the photo (placing its watermark), then taps where the watermark sits: bottom right, a quarter wide. */
    private static void tapWatermark(MakeupActivity activity) {
        ImageView display = (ImageView) activity.findViewById(R.id.iv_display);
        // Drawing into a throwaway bitmap runs the view's draw code, which places the watermark
        // before the tap.
        display.draw(new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF image = new RectF(display.getDrawable().getBounds());
        display.getImageMatrix().mapRect(image);
        // For a 480 px wide image, x = right − 480 × (1/40 + 1/8) = right − 72 and y = bottom − 12
        // − 2 = bottom − 14.
        float x = image.right - image.width() * (1 / 40f + 1 / 8f), y = image.bottom - image.width() / 40 - 2;
        display.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touch(View view, int action) {
        // The event is at (1, 1) and stamped with the current uptime; the looper idle afterwards
        // runs whatever the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity's background work (one worker, in order), then runs what it posted. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a marker task on the same single worker. It runs only after the activity's
        // earlier tasks have finished.
        AppInitHelper.runInBackground(null, done::countDown, null);
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            // The main looper runs every 10 ms while waiting, so worker tasks that block on
            // main-thread work can still go on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
