/*
 * Robolectric tests of the discover screen's followed-feed page and its directors page.
 * showDiscover waits for the backend URL set, adds a DiscoverFragment over the main screen's
 * content and returns its view. One test logs in, checks the active users and followed videos,
 * then toggles following a director and checks the server state after each tap with followsU1. The
 * other, logged out, expects the no-data hint, an empty feed, and a follow tap that leaves the
 * label unchanged and starts login.
 */
package com.pelvavo.ishow.ui.main.discover;

import com.pelvavo.ishow.repository.manager.Result;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.feeds.FeedsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Nothing in the app shows DiscoverFragment, so the tests host it on the main screen and show it as its pager would. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static View showDiscover(MainActivity main) {
        // Polls the URL set loaded from the backend until it contains the score-rank URL, and only
        // then creates the fragment.
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getScoreRankUrl() != null);
        DiscoverFragment discover = new DiscoverFragment();
        // commitNow makes the fragment's view exist on return, so the visibility hint and getView
        // below act on a created view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        discover.setUserVisibleHint(true);
        // Gives the main looper 50 ms so work posted after the hint runs before the caller reads
        // the lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return discover.getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the repository directly for user U1 with a fresh Result each call, so the follow state
     * is read from the server rather than from the button; it is called inside waitFor and so is
     * re-queried on every poll.
     */
    private static boolean followsU1() {
        Result<UserBasicResponse> got = new Result<>();
        RemoteRepository.getInstance().userBasic(new BaseUserRequest("U1"), got);
        return got.ok().getData().getHasFollowed();
    }

    @Test
    public void followFeedThenDirectorsWithFollowToggle() {
        // Logs in as account 13800000003 before the activity is built, so the followed feed has
        // data.
        Backend.logIn("13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View discover = showDiscover(main);

        RecyclerView users = discover.findViewById(R.id.rv_active_users);
        RecyclerView feeds = discover.findViewById(R.id.rv_feeds_followed);
        Backend.waitFor(() -> users.getAdapter().getItemCount() > 0 && feeds.getAdapter().getItemCount() > 0);
        // The returned row is unused: the call only asserts that the active user is listed,
        // because row throws AssertionError when no row matches.
        FeedsTest.row(users, r -> "演员小林".equals(text(r, R.id.txt_active_user)));
        View video = FeedsTest.row(feeds, r -> "片场花絮".equals(text(r, R.id.txt_content)));
        assertEquals("导演老周", text(video, R.id.txt_user));
        // With followed videos present the no-data hint stays hidden.
        assertEquals(View.GONE, discover.findViewById(R.id.tv_no_data).getVisibility());

        ((ViewGroup) discover.findViewById(R.id.ll_top_tab)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView directors = discover.findViewById(R.id.rv_directors);
        Backend.waitFor(() -> directors.getAdapter().getItemCount() > 1);
        // The directors list also holds rows without a tv_director view, so those are skipped
        // before reading the text.
        View director = FeedsTest.row(directors, r -> r.findViewById(R.id.tv_director) != null
                && "导演老周".equals(text(r, R.id.tv_director)));
        assertEquals("公司：星海影业", text(director, R.id.tv_company));
        TextView follow = director.findViewById(R.id.tv_follow);
        // The row starts out followed, and the waits on followsU1 below show that this director's
        // button follows user U1.
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        // The label flips as soon as the tap is handled; the server change is confirmed separately
        // by polling followsU1 until it is false, then true again after the second tap.
        assertEquals("关注", follow.getText().toString());
        Backend.waitFor(() -> !followsU1());
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        Backend.waitFor(DiscoverTest::followsU1);
    }

    @Test
    public void loggedOutFollowPageHasNoDataAndDirectorFollowAsksToLogIn() {
        // No logIn here, so the followed feed has nothing to show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View discover = showDiscover(main);
        assertEquals(View.VISIBLE, discover.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(0, ((RecyclerView) discover.findViewById(R.id.rv_feeds_followed)).getAdapter().getItemCount());

        ((ViewGroup) discover.findViewById(R.id.ll_top_tab)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView directors = discover.findViewById(R.id.rv_directors);
        Backend.waitFor(() -> directors.getAdapter().getItemCount() > 1);
        // Any row with a follow button will do, since every follow is refused while logged out.
        View director = FeedsTest.row(directors, r -> r.findViewById(R.id.tv_follow) != null);
        TextView follow = director.findViewById(R.id.tv_follow);
        follow.performClick();
        // The label keeps its unfollowed text and the tap starts LoginActivity instead.
        assertEquals("关注", follow.getText().toString());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
