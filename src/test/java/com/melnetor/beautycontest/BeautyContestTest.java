/*
 * Robolectric tests of the beauty contest screens against a local ContentServer. The server is
 * started from a data folder on a free port before each test and stopped after it. The vote test
 * likes and skips cards by button and by swipe, checking the server's like total, then reloads the
 * cards and checks the offline error. The post test waits out the guide animation, picks a photo
 * through the gallery result and submits it from JoinActivity. The leaderboard test opens details
 * from a rank cell. The helpers read the server's rank list and drive the card view with taps,
 * flings and main-looper time.
 */
package com.melnetor.beautycontest;

import static com.solmevia.photo.camera.CameraTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.contentserver.ContentServer;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.ClickUtil;
import com.solmevia.photo.AppConfig;
import com.solmevia.photo.MainActivity;
import com.solmevia.photo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The beauty contest against the content server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class BeautyContestTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getUrl then gives the real address that
        // AppConfig is pointed at.
        server = ContentServer.start(new File("stubs/contentserver-data"), 0);
        AppConfig.getInstance().setServerUrl(server.getUrl());
        // Turns off the vote guide animation so cards show at once; the post test turns it back
        // on.
        AppConfig.getInstance().setBoolean("vote_animation_new", false);
        // The tap throttle keeps the last tap's time; each test's clock starts again.
        ((long[]) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClick"))[0] = -500;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void voteLikesAndSkipsByButtonAndSwipeThenContinues() throws Exception {
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().get();
        VoteView cards = waitForCards(activity, null);
        press(activity, R.id.iv_like);
        // The like raises the server's total to 68. It arrives after the tap returns, so the total
        // is polled.
        waitFor(() -> totalLikes() == 68);
        // Starts a rightward swipe that is still in flight when the next press comes.
        fling(cards, 1);
        press(activity, R.id.iv_like); // while the card still flies: no second vote
        waitFor(() -> totalLikes() == 69);
        press(activity, R.id.iv_unlike);
        // After the skip the stack can still swipe. After the leftward swipe below it cannot, and
        // the total stays at 69, so that swipe added no like.
        assertTrue(cards.canSwipe());
        swipe(cards, -1);
        assertFalse(cards.canSwipe());
        assertEquals(69, totalLikes());

        // Confirming the dialog left at the end of the stack should bring a new VoteView.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        assertNotSame(cards, waitForCards(activity, cards));
        assertFalse(activity.isFinishing());

        // With the server stopped, a new vote screen cannot load, so it finishes and shows the
        // network error toast.
        server.stop();
        Activity offline = Robolectric.buildActivity(VoteActivity.class).setup().get();
        waitFor(offline::isFinishing);
        assertEquals(offline.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files: an unreadable photo stays unread
    public void postPicksAPhotoAndJoinSendsItToTheServer() throws Exception {
        AppConfig.getInstance().setBoolean("vote_animation_new", true);
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().get();
        VoteView cards = waitForCards(activity, null);
        View guide = activity.findViewById(R.id.boot_animation_include);
        assertEquals(View.INVISIBLE, cards.getVisibility());
        // Seven seconds of main-looper time lets the guide run out, after which the cards become
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, cards.getVisibility());
        // Four skips reach the end of the stack. Cancelling its dialog opens the gallery for a
        // result.
        for (int i = 0; i < 4; i++) {
            press(activity, R.id.iv_unlike);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_cancel).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());

        File photo = new File("stubs/contentserver-data/works/w3.png").getAbsoluteFile();
        // Hands back a data-folder photo as the gallery's pick; the vote screen then starts
        // JoinActivity with that file's path.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo.getPath(), join.getStringExtra("img_path"));

        JoinActivity joinActivity = Robolectric.buildActivity(JoinActivity.class, join).setup().get();
        ((EditText) joinActivity.findViewById(R.id.join_instagram_id)).setText("new.author");
        joinActivity.findViewById(R.id.join_submit).performClick();
        waitFor(joinActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(joinActivity).getResultCode());
        // After the join, the server's rank list holds five works.
        assertEquals(5, rank().length());

        // Feeding JoinActivity's OK result back closes the vote screen.
        shadowOf(activity).receiveResult(join, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // A photo that can't be read: the post screen closes.
        assertTrue(Robolectric.buildActivity(JoinActivity.class, new Intent(join).putExtra("img_path", "/gone.png"))
                .setup().get().isFinishing());
    }

    @Test
    public void leaderboardFromTheShareRouteOpensDetails() throws Exception {
        // With this from_type set, MainActivity starts the leaderboard on launch, and that started
        // intent is used to build it.
        AppConfig.getInstance().setAppTempInt("from_type", 18);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.rank_list);
        // Waits until four cells are bound, so positions 0 and 3 both have holders.
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        RankListAdapter.RankViewHolder first = (RankListAdapter.RankViewHolder) list.findViewHolderForAdapterPosition(0);
        RankListAdapter.RankViewHolder fourth = (RankListAdapter.RankViewHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals("30", first.likesText.getText().toString());
        assertEquals(View.VISIBLE, first.topThreeIcon.getVisibility());
        assertEquals("4th", fourth.rankText.getText().toString());

        // Tapping the third work's image opens details at position 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_content).performClick();
        Intent details = shadowOf(board).getNextStartedActivity();
        assertEquals(2, details.getIntExtra("key_position", -1));
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Likes 12", ((TextView) detail.findViewById(R.id.tv_likes)).getText().toString());
        assertEquals("Beat 33% of the works", ((TextView) detail.findViewById(R.id.tv_defeat)).getText().toString());
        detail.findViewById(R.id.iv_instgramid_large).performClick();
        assertEquals(Uri.parse("https://www.instagram.com/anna.selfie"), shadowOf(detail).getNextStartedActivity().getData());

        ((ViewPager) detail.findViewById(R.id.viewpager_content)).setCurrentItem(0);
        detail.findViewById(R.id.iv_instgramid_large).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Sums likes over every work in the server's rank; a missing likes value counts as 0.
     */
    private int totalLikes() {
        JSONArray rank = rank();
        int likes = 0;
        for (int i = 0; i < rank.length(); i++) {
            likes += rank.optJSONObject(i).optInt("likes");
        }
        return likes;
    }

    /** The server's own leaderboard: every work with its likes. */
    private JSONArray rank() {
        try {
            // Request or parse failures become an AssertionError, so the calling test fails with
            // the cause.
            return new JSONArray(VotePresenter.request("GET", server.getUrl() + "/contest/rank", null));
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the vote screen's card stack (a new one, when old is given). */
    private static VoteView waitForCards(Activity activity, VoteView old) throws Exception {
        // Scans the activity's root on each poll. When old is given, that VoteView is skipped, so
        // only a replacement counts.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.activity_vote);
        VoteView[] found = new VoteView[1];
        waitFor(() -> {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof VoteView && root.getChildAt(i) != old) {
                    found[0] = (VoteView) root.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap, then time for the card to fly (and for the tap throttle). */
    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One 600 ms idle covers both the card flight and the tap throttle, so the next press is
        // not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void swipe(VoteView cards, int direction) {
        fling(cards, direction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A finger across half the card; the card is still in flight when this returns. */
    private static void fling(VoteView cards, int direction) {
        long downTime = SystemClock.uptimeMillis();
        // The finger moves half the card width, right for direction 1 and left for -1: on a
        // 480-wide card, from x 240 to 480 or to 0.
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f, to = x + direction * cards.getWidth() / 2f;
        // Down, a move after 50 ms and up after 100 ms share one down time, so they form a single
        // quick gesture.
        cards.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

}
