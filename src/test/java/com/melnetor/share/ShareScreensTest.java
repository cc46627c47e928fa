/*
 * Exercises the two share screens under Robolectric. For ShareActivity it covers the share
 * targets, ad, scroll hint and shop link, and the left button's result for each calling screen. It
 * also checks MakeupShareActivity's reduced layout. start builds every screen with the same image
 * Uri and path extras plus at most one int extra naming the caller, then idles the main looper so
 * work posted during creation has run. State carried between screens lives in shared preferences,
 * and results are read from the Robolectric shadows rather than from a real caller.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnetor.shop.ShopActivity;
import com.melnetor.util.ShopConfig;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri image = Uri.parse("content://media/external/images/media/7");

    private <T extends Activity> T start(Class<T> screen, String extra, int value) {
        // The image path is stored under both key spellings, so either screen finds it whichever
        // key it reads.
        Intent intent = new Intent(app, screen).setData(image).putExtra("shareImagePath", "/sdcard/a.jpg")
                .putExtra("share_Image_Path", "/sdcard/a.jpg");
        if (extra != null) {
            // A null extra leaves the caller unnamed, which leaveByLeftButton uses as the camera
            // origin.
            intent.putExtra(extra, value);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shareScreenSendsTheImageShowsTheAdAndOpensTheShop() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        chat.nonLocalizedLabel = "Chat";
        // Registers one app that answers ACTION_SEND for images, so the package manager lookup
        // made by the share screen returns exactly this entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);

        ShareActivity activity = start(ShareActivity.class, null, 0);
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView targets = activity.overlayView.recyclerView;
        // Two targets: the registered chat app, and an entry that opens the system chooser.
        assertEquals(2, targets.getAdapter().getItemCount());
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        // Tapping the chat target sends the image Uri itself, not the file path, as EXTRA_STREAM,
        // addressed to the chat package.
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        targets.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

        assertEquals(View.VISIBLE, activity.overlayView.getAdRootView().getVisibility());
        // The scroll hint ran (message 9) and is now spent for both share screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, app.getSharedPreferences("share_scroll", Context.MODE_PRIVATE).getInt("isScroll", 0));

        // The shop link starts out showing new items. Building ShopActivity clears that flag, and
        // the next check sees the cleared value.
        assertTrue(ShopConfig.getInstance(app).hasNewItems());
        activity.findViewById(R.id.try_something_new_relativelayout).performClick();
        ShadowActivity.IntentForResult toShop = shadow.getNextStartedActivityForResult();
        assertTrue(toShop.intent.getBooleanExtra("shopNewFilterEn", false));
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().get();
        assertFalse(ShopConfig.getInstance(app).hasNewItems());
        ListView list = (ListView) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
        // A click on the first list item finishes the shop with filter_use set.
        list.performItemClick(null, 0, 0);
        assertTrue(shop.isFinishing());
        assertTrue(shadowOf(shop).getResultIntent().getBooleanExtra("filter_use", false));

        // The shop's own result intent is handed back to the share screen, which then finishes
        // with return type 5.
        shadow.receiveResult(toShop.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(5, shadow.getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void continueButtonReturnsByOrigin() {
        // Set before any screen is built, so every screen in this test starts ad free, with the ad
        // root and ll_right hidden.
        AppConfig.getInstance().putBoolean("ad_free_purchased", true);
        // Each call pairs a caller extra with the temp_from_type it stores: gallery 2 gives 13,
        // browse image 5 gives 12, collage 3 gives 14. All three answer toback MainActivity.
        ShareActivity gallery = leaveByLeftButton("shareActivityCallFromGallery", 2, 13, "com.solmevia.photo.MainActivity");
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_right).getVisibility());
        assertEquals(View.GONE, gallery.overlayView.getAdRootView().getVisibility());
        leaveByLeftButton("shareActivityCallFromBrowseimage", 5, 12, "com.solmevia.photo.MainActivity");
        // This call must come before the camera call. The camera origin leaves temp_from_type
        // unchanged, so the 14 expected there is the value this call stored.
        ShareActivity collage = leaveByLeftButton("shareActivityCallFromCollage", 3, 14, "com.solmevia.photo.MainActivity");
        assertEquals(View.GONE, collage.findViewById(R.id.ll_makeup).getVisibility());
        // From the camera: back to it, "from_type" left as it was.
        leaveByLeftButton(null, 0, 14, "com.solmevia.photo.camera.CameraActivity");
    }

    /**
     * Builds a share screen for one caller, taps the left button, and checks the result and the
     * stored origin. Preferences persist between the calls made within one test.
     */
    private ShareActivity leaveByLeftButton(String extra, int value, int fromType, String toback) {
        ShareActivity activity = start(ShareActivity.class, extra, value);
        activity.findViewById(R.id.ll_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(toback, shadowOf(activity).getResultIntent().getStringExtra("toback"));
        // temp_from_type lives in the "app_config" preferences; 0 is the default when nothing was
        // stored.
        assertEquals(fromType, app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("temp_from_type", 0));
        return activity;
    }

    @Test
    public void makeupShareScreenOnlyContinuesMakeup() {
        MakeupShareActivity activity = start(MakeupShareActivity.class, "share_from_activity", 1);
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button_layout);
        // One row holding one button, so only the continue action is laid out.
        assertEquals(1, buttons.getChildCount());
        assertEquals(1, ((ViewGroup) buttons.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_succeed_layout).getVisibility());
        // isScroll is already 1 right after start in a fresh test, so the makeup screen marks the
        // hint spent by itself.
        assertEquals(1, app.getSharedPreferences("share_scroll", Context.MODE_PRIVATE).getInt("isScroll", 0));

        activity.findViewById(R.id.ll_left).performClick();
        // The left button leads back to the makeup editor rather than to MainActivity.
        assertEquals("com.solmevia.photo.makeup.MakeupActivity",
                shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }
}
