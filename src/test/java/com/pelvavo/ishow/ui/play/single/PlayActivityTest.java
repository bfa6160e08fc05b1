/*
 * Drives the single-video screen the way the app reaches it. The test builds MainActivity and asks
 * Router to open video V2, then builds PlayActivity from the intent the router started. It checks
 * that the PlayView plays V2 and shows its title and like count. It also checks that a tap pauses
 * and the play button resumes, that the screen's pause and resume stop and restart the player,
 * that the avatar opens the uploader's page, and that back finishes the activity. The expected
 * values come from Screens.video, which reads the same video through the repository.
 */
package com.pelvavo.ishow.ui.play.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.ui.play.horizontal.HorizontalPlayActivity;
import com.pelvavo.ishow.util.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void singleVideoByIdLoadsPlaysAndPausesWithTheScreen() {
        // Clears the home feed's stores and the URL helper left by earlier tests and grants
        // storage permissions, so the main screen starts as in a new process.
        Screens.newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video is read before the screen opens, so the title, like count and uploader
        // asserted below come from the same viewer's view of it.
        VideoBean video = Screens.video("V2");
        Router.INSTANCE.goSingleVideo(main, "V2");
        // Robolectric records the started intent rather than launching it, so the next line builds
        // PlayActivity from it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, next).setup();
        PlayView view = controller.get().findViewById(R.id.play_view);
        // getPlayerInfo can be null until the video is loaded, so it is checked before txVodPlayer
        // is touched.
        Backend.waitFor(() -> view.getPlayerInfo() != null && view.getPlayerInfo().txVodPlayer.isPlaying());
        assertEquals("V2", view.getVideoBean().getVideoIdCode());
        assertEquals(video.getTitle(), ((TextView) view.findViewById(R.id.tv_desc)).getText().toString());
        // The like count is compared as text, e.g. 12 must show as "12".
        assertEquals("" + video.getLikeNum(), ((TextView) view.findViewById(R.id.tv_like)).getText().toString());

        // A tap on the video pauses it and shows the play button, which resumes it.
        view.findViewById(R.id.video_view).performClick();
        // The pause after a tap is asserted at once, while resuming below is waited for.
        assertFalse(view.getPlayerInfo().txVodPlayer.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_play).getVisibility());
        view.findViewById(R.id.btn_play).performClick();
        Backend.waitFor(() -> view.getPlayerInfo().txVodPlayer.isPlaying());

        // Drives the activity's onPause; the player must stop with the screen and play again after
        // resume.
        controller.pause();
        assertFalse(view.getPlayerInfo().txVodPlayer.isPlaying());
        controller.resume();
        Backend.waitFor(() -> view.getPlayerInfo().txVodPlayer.isPlaying());

        // Outside the main screen the avatar opens the uploader's page.
        view.findViewById(R.id.iv_avatar).performClick();
        // The avatar's intent is started from PlayActivity, so it is read from that activity's
        // shadow, not the main screen's.
        Intent user = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(video.getUserIdCode(), user.getStringExtra("userIdCode"));

        controller.get().findViewById(R.id.iv_back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
