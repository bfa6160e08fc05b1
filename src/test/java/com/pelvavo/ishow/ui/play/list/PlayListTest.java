/*
 * Opens the play-list screen the way a web page hands one over, through a PlayListInfo with a
 * first page of videos, the chosen row, a page number, request parameters and the REST path for
 * more. The test checks that the chosen row plays, that the next page is loaded and appended, and
 * that pausing stops playback and back finishes the screen.
 */
package com.pelvavo.ishow.ui.play.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.util.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void playListPlaysTheChosenRowAndPagesFromTheRestUrl() {
        Screens.newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A list as a web page hands it over: its first page, the row tapped and where more come from.
        ArrayList<VideoBean> firstPage = Screens.recommended();
        int count = firstPage.size();
        // Showing the third row from the end asks for the next page.
        int rowIndex = count - 3;
        PlayListInfo info = new PlayListInfo();
        info.setVideoArr(firstPage);
        info.setSpecifiedRow(rowIndex);
        info.setSpecifiedPageNum(1);
        info.setSpecifiedParamDict("{}");
        info.setRestUrl("index/get_recommend_video_list");
        String chosen = firstPage.get(rowIndex).getVideoIdCode();
        Router.INSTANCE.goPlayList(main, info);
        // Router.goPlayList starts the screen with an intent; that intent is taken from
        // MainActivity's shadow and launched below.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<PlayListActivity> controller = Robolectric.buildActivity(PlayListActivity.class, next).setup();

        RecyclerView list = controller.get().findViewById(R.id.rv_videos);
        // More than count rows means the next page from the REST path was appended.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > count);
        PlayView row = (PlayView) list.getLayoutManager().findViewByPosition(rowIndex);
        assertEquals(chosen, row.getVideoBean().getVideoIdCode());
        Backend.waitFor(() -> row.getPlayerInfo().txVodPlayer.isPlaying());
        // Pull-to-refresh is disabled on this screen.
        assertFalse(controller.get().findViewById(R.id.swipe_layout).isEnabled());

        controller.pause();
        // Pausing the activity must stop the row's player without idling the looper.
        assertFalse(row.getPlayerInfo().txVodPlayer.isPlaying());
        controller.get().findViewById(R.id.iv_back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
