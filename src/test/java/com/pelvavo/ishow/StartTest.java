/*
 * Drives the app's start under Robolectric against BackendServer and checks what the main screen
 * shows or what reaches the server. Each test builds the splash activity and runs the main looper
 * past its wait. It then builds MainActivity from the intent the splash started, not from a fresh
 * one, so any extras carry over. setUp calls Backend.start() before every test, which gives a
 * running server, a fresh EventBus and the home feed as the saved start tab. A test that needs
 * another start tab, a logged-in user or an event subscriber sets it up before calling start().
 */
package com.pelvavo.ishow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.main.BottomTab;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.ui.setting.PrefTabUtil;
import com.pelvavo.ishow.ui.splash.SplashActivity;
import com.pelvavo.ishow.ui.web.H5UrlGotEvent;
import com.pelvavo.ishow.ui.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The app's start: the splash, then the main screen it opens. */
    private static MainActivity start() {
        Screens.newProcess();
        // Granted before the splash is built, so the permission already counts as held when the
        // splash checks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 1200 ms without an ad; with the ad an earlier start cached, its 3 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Robolectric records the intent the splash passed to startActivity but does not launch
        // it, so the test checks the target and builds that activity itself.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work that MainActivity's setup posted to the main looper, so the pager and tabs
        // are filled before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherLeadsToMainScreenWithFiveTabs() {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.view_pager_frag_main);
        // Five pages in the pager and five tab views are expected, one per bottom tab.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tab_frag_main).isShown());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildCount());
    }

    @Test
    public void savedStartTabOpensTheCrewsTabWithTheHomeFeedPaused() {
        // Saved before start() so the main screen reads the crews tab as the user's chosen start
        // tab. This overrides the home-feed choice that Backend.start() saved.
        PrefTabUtil.Companion.savePrefTabLocal(PrefTabUtil.Companion.getTAB_INDEX_FILM_CREW());
        MainActivity main = start();
        assertEquals(BottomTab.TAB_ANNOUNCE, ((ViewPager) main.findViewById(R.id.view_pager_frag_main)).getCurrentItem());
        assertEquals(BottomTab.TAB_ANNOUNCE, BottomTab.Companion.getBottomTabIndex());
        RecyclerView feed = main.findViewById(R.id.rv_videos);
        // The home feed still loads its first item while another tab is shown. The extra second of
        // looper time gives the player a chance to start, and the assert checks that it did not.
        Backend.waitFor(() -> feed.getLayoutManager().findViewByPosition(0) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((PlayView) feed.getLayoutManager().findViewByPosition(0)).getPlayerInfo().txVodPlayer.isPlaying());
    }

    @Test
    public void loggedInStartSendsThePushToken() {
        // The user is logged in before start(). The wait below polls the server for that user's
        // push token and fails if none arrives within 10 s.
        String user = Screens.logInNewUser();
        start();
        Backend.waitFor(() -> BackendServer.pushToken(user) != null);
    }

    public static class UrlsGot {
        boolean got;

        @Subscribe
        public void on(H5UrlGotEvent event) {
            got = true;
        }
    }

    @Test
    public void searchRightAfterTheStartOpensTheSearchPage() {
        UrlsGot urls = new UrlsGot();
        // Registered before start() so an event posted during the start is not missed. The bus is
        // the fresh one Backend.start() made for this test.
        EventBus.getDefault().register(urls);
        MainActivity main = start();
        Backend.waitFor(() -> urls.got);
        // The click happens only after the urls arrived, so the search page opens with the url
        // taken from the backend's own host.
        main.findViewById(R.id.iv_search).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(System.getProperty("ishow.backend") + "/h5/search", web.getStringExtra("url"));
    }
}
