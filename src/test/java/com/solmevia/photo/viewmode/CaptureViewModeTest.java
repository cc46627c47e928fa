/*
 * Runs CaptureViewMode's filter, shuffle, share-unlock and beauty controls against a real
 * FilterView inside a minimal host activity. Host builds a small gradient photo, attaches the
 * panel's root view over the filter view, and passes on onResume and onPause, because the share
 * unlock takes effect only on resume. setUp resets the panel to filter 0 before each test.
 * tapFilter scrolls the filter list so the row's holder exists and then clicks it. The tests drive
 * the panel's fields directly and read the result from the filter view and the hint text.
 */
package com.solmevia.photo.viewmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.util.AppInitHelper;
import com.solmevia.photo.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** CaptureViewMode over a FilterView showing a photo, in a plain activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureViewModeTest {

    public static class Host extends Activity {
        FilterView filterView;
        CaptureViewMode panel;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // A 40 × 60 image whose red value rises by 6 per column, from 0 in column 0 to 234 in
            // column 39, with fixed green and blue. The multiplication binds before the shift, and
            // the shift before the OR.
            int[] pixels = new int[40 * 60];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | (i % 40) * 6 << 16 | 0x8040;
            }
            filterView = new FilterView(this, null);
            filterView.setImage(Bitmap.createBitmap(pixels, 40, 60, Bitmap.Config.ARGB_8888));
            FrameLayout root = new FrameLayout(this);
            root.addView(filterView);
            panel = new CaptureViewMode(this, filterView, 2);
            root.addView(panel.getRootView());
            setContentView(root);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // The panel resumes after the activity; this is when a pending share unlock is
            // applied.
            panel.onResume();
        }

        @Override
        protected void onPause() {
            // The panel pauses before the activity does.
            panel.onPause();
            super.onPause();
        }
    }

    private ActivityController<Host> controller;
    private Host host;
    private CaptureViewMode panel;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        panel = host.panel;
        // Starts each test from filter 0; the returned index is ignored here.
        panel.selectFilter(0, 1);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapFilter(int position) {
        panel.filterList.scrollToItem(position);
        // Waits 100 ms so the scroll and layout finish and the row's holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        panel.filterList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void tapShuffleAndShareToUnlock() {
        panel.filterButton.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.filterPanel.getVisibility());

        tapFilter(1);
        assertEquals("Cool", host.filterView.getFilter().getName());
        // A tapped filter starts at strength 0.7.
        assertEquals(0.7f, host.filterView.getStrength(), 0);
        assertEquals("Cool", panel.hintView.getText().toString());

        panel.shuffleButton.performClick();
        Filter shuffled = host.filterView.getFilter();
        assertNotEquals("Cool", shuffled.getName());
        // Shuffle picks only unlocked filters.
        assertEquals(0, shuffled.getLockType());

        // Shuffle closed the filter panel. Snow (5) is share-locked: the dialog opens instead.
        panel.filterButton.performClick();
        tapFilter(5);
        // A locked filter is not applied; the shuffled filter stays, and the share dialog opens
        // instead.
        assertEquals(shuffled, host.filterView.getFilter());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_twitter_ll).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());

        // The unlock takes effect only on resume: afterwards Snow is applied and no longer locked.
        controller.pause().resume();
        assertEquals("Snow", host.filterView.getFilter().getName());
        assertEquals(0, host.filterView.getFilter().getLockType());
    }

    /** The first button shows a connecting dialog; leaving for the shared app closes it, the unlock stays. */
    @Test
    public void firstShareButtonUnlocksOnResume() {
        panel.filterButton.performClick();
        tapFilter(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_facebook_ll).performClick();
        assertEquals("com.facebook.orca", shadowOf(host).getNextStartedActivity().getPackage());

        controller.pause();
        // Runs the messages posted while paused, such as closing the connecting dialog, before
        // resuming.
        idle();
        controller.resume();
        assertEquals("Snow", host.filterView.getFilter().getName());
    }

    @Test
    public void selectFilterWalksPastLockedFilters() {
        // 0-3 normal, 4 Aurora, 5 Snow (locked), 6 Lomo (locked), 7 Smoke, 8 Candy, 9 Film (locked)
        assertEquals(7, panel.selectFilter(5, 1));
        assertEquals(4, panel.selectFilter(6, -1));
        assertEquals(0, panel.selectFilter(9, 1));
        assertEquals("Clear", host.filterView.getFilter().getName());
    }

    @Test
    public void beautyLevelAndBrightnessHint() throws InterruptedException {
        panel.beautyButton.performClick();
        // Opening the beauty controls shows the current level, 2, in the hint.
        assertEquals("Beauty level 2", panel.hintView.getText().toString());
        panel.beautyLevelButtons[0].performClick();
        panel.beautyLevelButtons[2].performClick();
        // The taps' work runs on AppInitHelper's one worker: a task queued after them ends after them.
        final CountDownLatch done = new CountDownLatch(1);
        AppInitHelper.execute(host, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, null);
        // Waits up to five seconds for the marker task, then idles so the results the tap tasks
        // posted to the main thread are applied.
        done.await(5, TimeUnit.SECONDS);
        idle();
        // The last tap (index 2) wins and gives beauty 0.5.
        assertEquals(0.5f, host.filterView.getBeauty(), 0);
        for (int i = 0; i < 5; i++) {
            // Only the selected level's button shows its pressed icon; the others show their
            // normal ones.
            int expected = i == 2 ? panel.beautifyPressedIcons[i] : panel.beautifyNormalIcons[i];
            assertEquals(expected, resId(panel.beautyLevelButtons[i]));
        }

        panel.showBrightness(0f, true);
        // A raw value of 0f is shown as −50, so the hint is offset from the bar's own value.
        assertEquals("Brightness: -50", panel.hintView.getText().toString());
        assertEquals(View.VISIBLE, panel.leftStrengthBar.getVisibility());
    }

    private static int resId(ImageView view) {
        // Compares icons by the resource id the shadow recorded when the drawable was created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
