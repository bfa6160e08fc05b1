/*
 * Drives the home video feed end to end under Robolectric against the test backend that
 * Backend.start() brings up before each test. Screens helpers open the feed or start from a fresh
 * process. The tests then click views, advance the main looper's clock with idleFor, and use
 * Backend.waitFor to poll until the backend or the views reach the expected state. Player state is
 * read from each PlayView's txVodPlayer. findLists collects every rv_videos list, in view-tree
 * order, so a test can compare playback across the recommend tabs.
 */
package com.pelvavo.ishow.ui.main.home.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.home.video.optimize.VideoNotPlayManager;
import com.pelvavo.ishow.ui.main.home.video.tab.RecommendTabHelper;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.ui.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosFeedTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void feedPlaysTheFirstVideoReportsItAndPausesOnLeaving() {
        PlayView first = Screens.openFeed();
        VideoBean bean = first.getVideoBean();
        assertEquals(bean.getTitle(), ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());

        // The stand-in plays 15 s: the end reports the watch time and the video loops.
        int before = BackendServer.playStats().size();
        // Advancing the clock one second past the 15 s play lets the end-of-play report fire
        // before the wait below.
        idleFor(16);
        // skip(before) checks only reports added since the count was taken, so a matching report
        // left by an earlier test cannot satisfy the wait; with 3 older reports, the first 3 are
        // skipped.
        Backend.waitFor(() -> BackendServer.playStats().stream().skip(before).anyMatch(s -> bean.getVideoIdCode().equals(s.get("videoIdCode").getAsString())
                && s.get("playedTime").getAsInt() == 15 && "videoPlay".equals(s.get("eventName").getAsString())));
        assertTrue(playing(first));

        // The avatar slides to the uploader's page, which pauses the video; back resumes it.
        MainActivity main = (MainActivity) first.getContext();
        // The avatar and the later back press run within the same MainActivity, so the same
        // PlayView is checked before and after.
        first.findViewById(R.id.iv_avatar).performClick();
        idleFor(1);
        assertFalse(playing(first));
        main.onBackPressed();
        idleFor(1);
        assertTrue(playing(first));

        // A swipe to the next video: it plays once the list settles, the first one stops.
        RecyclerView list = (RecyclerView) first.getParent();
        // Scrolling by exactly one list height moves one full page, so the row at position 1
        // should settle with its top at 0.
        list.smoothScrollBy(0, list.getHeight());
        idleFor(2);
        PlayView second = (PlayView) list.getLayoutManager().findViewByPosition(1);
        assertEquals(0, second.getTop());
        assertTrue(playing(second));
        assertFalse(playing(first));

        // The search URL loads asynchronously, and the intent's url extra is compared with it, so
        // the click waits until it is set.
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getSearchIndexUrl() != null);
        main.findViewById(R.id.iv_search).performClick();
        // getNextStartedActivity removes the intent it returns, so the call for the user button
        // below sees the login intent and not this one.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlHelper.Companion.getInstance().getUrlBean().getSearchIndexUrl(), web.getStringExtra("url"));

        // Logged out, the user button opens the login screen.
        main.findViewById(R.id.cl_user).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheShownTabPlays() {
        Screens.newProcess();
        // The splash caches the recommend tabs: the stand-in has two.
        RecommendTabHelper.Companion.getInstance().fetchTabs();
        // The wait for two cached tabs ensures MainActivity builds one page per tab and two lists
        // are found below.
        Backend.waitFor(() -> RecommendTabHelper.Companion.getInstance().getCacheTabs().size() == 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<RecyclerView> lists = new ArrayList<>();
        findLists(main.getWindow().getDecorView(), lists);
        assertEquals(2, lists.size());
        // findViewByPosition returns null until a row is laid out, so both first rows are checked
        // for null before the player is read.
        Backend.waitFor(() -> firstOf(lists.get(0)) != null && firstOf(lists.get(1)) != null && playing(firstOf(lists.get(0))));

        // A pause followed by a resume must bring back playback only on the tab that is shown, not
        // on the hidden second tab.
        controller.pause().resume();
        idleFor(1);
        assertTrue(playing(firstOf(lists.get(0))));
        assertFalse(playing(firstOf(lists.get(1))));

        ViewGroup topTabs = main.findViewById(R.id.top_tab_container);
        topTabs.getChildAt(2).performClick();
        idleFor(1);
        assertFalse(playing(firstOf(lists.get(0))));
        assertTrue(playing(firstOf(lists.get(1))));

        // Leaving the home bottom tab pauses the page, coming back resumes it.
        ViewGroup bottomTabs = main.findViewById(R.id.tabs_layout);
        // Switching the bottom tab away from home pauses the shown tab's video; returning must
        // resume that same tab while the first tab stays stopped.
        bottomTabs.getChildAt(1).performClick();
        idleFor(1);
        assertFalse(playing(firstOf(lists.get(1))));
        bottomTabs.getChildAt(0).performClick();
        idleFor(1);
        assertTrue(playing(firstOf(lists.get(1))));
        assertFalse(playing(firstOf(lists.get(0))));
    }

    @Test
    public void eachTabPageKeepsItsTabTypeWhenTheScreenIsRecreated() {
        Screens.newProcess();
        RecommendTabHelper.Companion.getInstance().fetchTabs();
        Backend.waitFor(() -> RecommendTabHelper.Companion.getInstance().getCacheTabs().size() == 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        // The lists are gathered only after recreate, from the new activity's decor view, so the
        // assertions read the recreated pages.
        controller.recreate();
        List<RecyclerView> lists = new ArrayList<>();
        findLists(controller.get().getWindow().getDecorView(), lists);
        assertEquals(2, lists.size());
        Backend.waitFor(() -> firstOf(lists.get(0)) != null && firstOf(lists.get(1)) != null);
        // The stand-in's tabs are of type 1 and 2, in that order.
        assertEquals(1, (int) firstOf(lists.get(0)).getVideoBean().getVodTabType());
        assertEquals(2, (int) firstOf(lists.get(1)).getVideoBean().getVodTabType());
        assertTrue(playing(firstOf(lists.get(0))));
    }

    @Test
    public void offlineShowsTheErrorTextThenRetryThenTheCachedVideos() {
        Screens.newProcess();
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = main.findViewById(R.id.tv_error_info);
        // With no active network the feed load fails and the error text becomes visible; its click
        // is the retry.
        Backend.waitFor(() -> error.getVisibility() == View.VISIBLE);

        setOnline(true);
        error.performClick();
        RecyclerView list = main.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> firstOf(list) != null && playing(firstOf(list)));
        String url = firstOf(list).getVideoBean().getVideoPlayUrl();
        File index = new File(Environment.getExternalStorageDirectory(), ".binshuicache/.nomedia/txvodcache/tx_cache.xml");
        // index.exists() is checked first so readAllBytes does not run before the cache index is
        // written; the wait ends once the index lists the URL that was played.
        Backend.waitFor(() -> index.exists() && new String(Files.readAllBytes(index.toPath())).contains(url));

        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = offline.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> firstOf(cached) != null && playing(firstOf(cached)));
        // Offline, the feed is served from the cache, so the play URL is a path under the cache
        // index's folder.
        assertTrue(firstOf(cached).getVideoBean().getVideoPlayUrl().startsWith(index.getParent()));
        // Reconnects the shadow network before the test ends.
        setOnline(true);
    }

    @Test
    public void unplayedVideosComeFirstOnTheNextStart() {
        PlayView first = Screens.openFeed();
        // Unplayed videos are stored per tab type; the first video has started playing, so it must
        // be missing from that list.
        List<VideoBean> stored = VideoNotPlayManager.Companion.getInstance().loadVideos(first.getVideoBean().getVodTabType());
        assertTrue(stored.size() >= 2);
        assertTrue(stored.stream().noneMatch(v -> v.getVideoIdCode().equals(first.getVideoBean().getVideoIdCode())));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> firstOf(list) != null && playing(firstOf(list)));
        // A new MainActivity must start with the first stored unplayed video.
        assertEquals(stored.get(0).getVideoIdCode(), firstOf(list).getVideoBean().getVideoIdCode());
    }

    /**
     * A null active NetworkInfo reads as offline; a connected Wi-Fi NetworkInfo reads as online.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The cast assumes every row of these lists is a PlayView; the result is null while row 0 is
     * not laid out.
     */
    private static PlayView firstOf(RecyclerView list) {
        return (PlayView) list.getLayoutManager().findViewByPosition(0);
    }

    private static boolean playing(PlayView view) {
        return view.getPlayerInfo().txVodPlayer.isPlaying();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A depth-first walk that adds matches before visiting children, so lists come out in
     * view-tree order, which the tab-type test relies on (type 1 first, then 2).
     */
    private static void findLists(View v, List<RecyclerView> out) {
        if (v.getId() == R.id.rv_videos) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findLists(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
