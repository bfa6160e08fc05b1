/*
 * Tests the player row's like, follow and ad behaviour against the test backend. Most tests log in
 * a new user, open the feed via Screens and compare what the view shows with the backend's copy of
 * the video from Screens.video. Backend.waitFor covers the asynchronous requests. The ad test
 * scrolls the feed to find an ad row, plays it, scrolls it off screen and checks the exposure and
 * click reports in BackendServer.adStats.
 */
package com.pelvavo.ishow.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayViewTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void likeThenUnlikeChangesTheCountOnTheBackend() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        String id = view.getVideoBean().getVideoIdCode();
        // The baseline comes from the backend, so it also reflects likes left there by other
        // tests.
        int before = Screens.video(id).getLikeNum();

        view.findViewById(R.id.btn_like).performClick();
        // The count on screen changes at once; the backend is only checked after the wait below.
        assertEquals("" + (before + 1), ((TextView) view.findViewById(R.id.tv_like)).getText().toString());
        Backend.waitFor(() -> Screens.video(id).getHasLiked());
        assertEquals(before + 1, Screens.video(id).getLikeNum());

        // Clicking the count text also toggles the like, here back to unliked.
        view.findViewById(R.id.tv_like).performClick();
        assertEquals("" + before, ((TextView) view.findViewById(R.id.tv_like)).getText().toString());
        Backend.waitFor(() -> !Screens.video(id).getHasLiked());
        assertEquals(before, Screens.video(id).getLikeNum());
    }

    @Test
    public void likeWhileLoggedOutOpensLoginAndSendsNothing() {
        PlayView view = Screens.openFeed();
        VideoBean bean = view.getVideoBean();
        int before = bean.getLikeNum();
        view.findViewById(R.id.btn_like).performClick();
        Activity top = ShowApplication.refTopActivity.get();
        // The login intent is started from the app's current top activity, which is why that
        // activity's shadow is checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertFalse(bean.getHasLiked());
        assertEquals(before, Screens.video(bean.getVideoIdCode()).getLikeNum());
    }

    @Test
    public void followFromThePlayer() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        VideoBean bean = view.getVideoBean();
        // A new user starts without following the uploader.
        assertFalse(Screens.video(bean.getVideoIdCode()).getHasFollowed());
        view.findViewById(R.id.btn_follow).performClick();
        Backend.waitFor(() -> Screens.video(bean.getVideoIdCode()).getHasFollowed());
        assertTrue(bean.getHasFollowed());
    }

    @Test
    public void adReportsItsExposureAndClickAndOpensItsLink() {
        Screens.logInNewUser();
        PlayView first = Screens.openFeed();
        RecyclerView list = (RecyclerView) first.getParent();
        PlayView ad = null;
        // Each row is scrolled into view and laid out before it is read, because
        // findViewByPosition returns null for rows that were not laid out.
        for (int i = 0; ad == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.idle();
            PlayView view = (PlayView) list.getLayoutManager().findViewByPosition(i);
            if (view.getVideoBean().getAdFlag() == 1) ad = view;
        }
        VideoBean bean = ad.getVideoBean();
        // Ad rows hide the right-hand column.
        assertEquals(View.GONE, ad.findViewById(R.id.cl_right).getVisibility());

        ad.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Scrolls to the row before the ad, or to row 1 if the ad is row 0, so the ad leaves the
        // screen and its exposure (type 1) is reported with at least 2 s of the 3 s played.
        list.scrollToPosition(ad.getPosition() > 0 ? ad.getPosition() - 1 : 1);
        Screens.idle();
        Backend.waitFor(() -> BackendServer.adStats().stream().anyMatch(b -> bean.getAdIdCode().equals(b.get("adIdCode").getAsString())
                && "1".equals(b.get("type").getAsString()) && Integer.parseInt(b.get("duration").getAsString()) >= 2));

        ad.findViewById(R.id.cl_ad_fullscreen).performClick();
        Intent web = shadowOf((Activity) ad.getContext()).getNextStartedActivity();
        assertEquals(bean.getLinkUrl(), web.getStringExtra("url"));
        // The full-screen click opens the ad's link and reports a click, type 2.
        Backend.waitFor(() -> BackendServer.adStats().stream().anyMatch(b -> bean.getAdIdCode().equals(b.get("adIdCode").getAsString())
                && "2".equals(b.get("type").getAsString())));
    }
}
