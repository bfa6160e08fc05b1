/*
 * Robolectric tests of the feeds tab, plus the row and rowWith helpers that the other tests reuse
 * to find rows in a RecyclerView. row scrolls one position at a time, checks the rows laid out on
 * screen, and waits for another page when it reaches the last known item. The logged-in test finds
 * one row of each kind by a view only that kind holds and checks what tapping it opens. The
 * logged-out test expects an error view in place of the list and a tap on it to retry after
 * logging in.
 */
package com.pelvavo.ishow.ui.main.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.single.PlayActivity;
import com.pelvavo.ishow.ui.user.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Scrolls the list row by row and returns the first row on screen that passes the check. At the
     * end it waits for a page that the last rows may have asked for.
     */
    public static View row(RecyclerView list, Predicate<View> check) {
        // The bound is read again on every pass, so items appended by a later page extend the
        // scan.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // 50 ms of main-looper time lets the scroll lay out the rows before they are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int c = 0; c < list.getChildCount(); c++) {
                if (check.test(list.getChildAt(c))) {
                    return list.getChildAt(c);
                }
            }
            // Example: with 5 items and no match by p = 4, count is 5, so it waits for more than 5
            // items and the loop goes on at p = 5.
            int count = p + 1;
            if (count == list.getAdapter().getItemCount()) {
                Backend.waitFor(() -> list.getAdapter().getItemCount() > count);
            }
        }
        // Reached when the loop ends without any row passing the check.
        throw new AssertionError("no such row");
    }

    /**
     * Row kinds are told apart by which view they contain, so this returns the first row holding
     * the given id.
     */
    static View rowWith(RecyclerView list, int id) {
        return row(list, r -> r.findViewById(id) != null);
    }

    private static View feedsView(MainActivity main) {
        // Searches the fragments of the manager returned by Screens.tabs for the feeds tab's
        // fragment and returns its view.
        for (Fragment f : Screens.tabs(main).getFragments()) {
            if (f instanceof FeedsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no feeds tab");
    }

    private static RecyclerView openFeeds(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(2).performClick();
        return main.findViewById(R.id.rv_feeds);
    }

    @Test
    public void feedsOfFollowedUsersShowEachRowKind() {
        // Logs in as account 13800000002 so the feed lists posts from followed users.
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeeds(main);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 2);

        // Text with user links: the " @nick" span opens that user.
        TextView text = row(list, r -> r.findViewById(R.id.tv_content) != null
                && ((TextView) r.findViewById(R.id.tv_content)).getText().toString().contains("@")).findViewById(R.id.tv_content);
        assertEquals("《海风》筹备中，感谢推荐 @演员小林 @阿杰", text.getText().toString());
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second link span is expected to open user U3, as the extras below check.
        links[1].onClick(text);
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("U3", user.getStringExtra("userIdCode"));

        // One image opens the image viewer, several images the list viewer.
        rowWith(list, R.id.iv_pic_single).findViewById(R.id.iv_pic_single).performClick();
        RecyclerView images = rowWith(list, R.id.iv_pic_multi).findViewById(R.id.rv_images);
        // Lets the nested image list bind before its count and children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(3, images.getAdapter().getItemCount());
        // Tapping a thumbnail in a row with several images opens the list viewer.
        images.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both viewers are still present: the first from the single-picture tap, the second from
        // the thumbnail tap.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("image_frag"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("image_list_Frag"));

        // An announcement enrolls through its web page; a video opens the single-video screen.
        View announce = rowWith(list, R.id.tv_announce_enroll);
        assertEquals("都市剧《海风》招募女二号", ((TextView) announce.findViewById(R.id.tv_announce_content)).getText().toString());
        announce.findViewById(R.id.tv_announce_enroll).performClick();
        // The enroll tap starts an activity whose url extra ends with the announcement page path
        // and its id A1.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/h5/announce?announceIdCode=A1"));
        rowWith(list, R.id.cl_feeds_video).findViewById(R.id.cl_feeds_video).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
    }

    @Test
    public void loggedOutFeedsShowErrorThenRetryLoads() {
        // No login yet, so loading fails and the error view replaces the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeeds(main);
        TextView error = feedsView(main).findViewById(R.id.tv_error);
        Backend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Logging in before tapping the error view lets the retry load the feed.
        Backend.logIn("13800000002");
        error.performClick();
        Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 2);
        // After a successful retry the error view is removed from layout, not just hidden.
        assertEquals(View.GONE, error.getVisibility());
    }
}
