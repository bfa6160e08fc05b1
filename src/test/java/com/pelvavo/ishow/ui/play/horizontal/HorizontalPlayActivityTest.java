/*
 * Checks that full-screen playback resumes from where the feed row had reached, sends a like and
 * closes on back. The intent started by the row's full-screen button is launched as
 * HorizontalPlayActivity.
 */
package com.pelvavo.ishow.ui.play.horizontal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.play.PlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPlayActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void fullScreenContinuesFromThePositionAndLikes() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        String id = view.getVideoBean().getVideoIdCode();
        int likes = Screens.video(id).getLikeNum();
        // Four seconds of feed playback set the position the full-screen player must continue
        // from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The button shows for landscape video; the stand-in knows no frame size for a URL.
        view.findViewById(R.id.cl_fullscreen).performClick();
        Intent next = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        ActivityController<HorizontalPlayActivity> controller = Robolectric.buildActivity(HorizontalPlayActivity.class, next).setup();
        HorizontalPlayView horizontal = controller.get().findViewById(R.id.horizontal_play_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At least 4 s shows playback continued from the feed position rather than restarting at
        // 0.
        assertTrue(horizontal.getCurrentPlayTimeS() >= 4);
        controller.get().findViewById(R.id.cl_like).performClick();
        // The like made in full screen reaches the backend as one extra like.
        Backend.waitFor(() -> Screens.video(id).getLikeNum() == likes + 1);
        controller.get().findViewById(R.id.iv_back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
