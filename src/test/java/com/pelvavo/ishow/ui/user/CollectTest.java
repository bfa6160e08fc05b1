/*
 * Tests the lists of items a user has collected. The collect helper posts collect requests for
 * video V2 with type "1", tune MU1 with type "2" and news item N1 with type "4". The collect
 * dialog's video list, a MusicView and a NewsView must each then show one row. Tapping the tune
 * row's action downloads the file and starts ShotActivity with it. Two URLs that cannot be fetched
 * check that a failed download hides the loading view, toasts, and starts nothing. The list helper
 * attaches a collection view to the activity's content so it lays out rows.
 */
package com.pelvavo.ishow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.list.PlayListActivity;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.user.base.UserBaseView;
import com.pelvavo.ishow.ui.user.collect.CollectFragment;
import com.pelvavo.ishow.ui.user.collect.music.MusicView;
import com.pelvavo.ishow.ui.user.collect.news.NewsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Collected videos (CollectFragment), tunes (downloaded and handed to the shot screen) and news. */
    @Test
    public void collections() {
        String me = Backend.logIn("13800000104").getUserIdCode();
        collect("V2", "1");
        collect("MU1", "2");
        collect("N1", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        CollectFragment.Companion.show(main, me);
        // The collect dialog nests the video list inside its own view, so the recycler is found
        // under user_video_view_collect.
        RecyclerView videos = AvatarCoverTest.dialog(main, "collect").findViewById(R.id.user_video_view_collect).findViewById(R.id.recycler_view);
        Backend.waitFor(() -> videos.getChildCount() == 1);
        videos.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        assertEquals(PlayListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MusicView music = new MusicView(main);
        RecyclerView tunes = list(music, main, me);
        Backend.waitFor(() -> tunes.getChildCount() == 1);
        assertEquals("晨光", UserFragmentTest.text(tunes.getChildAt(0), R.id.tv_title));
        tunes.getChildAt(0).findViewById(R.id.tv_action).performClick();
        // peekNextStartedActivity leaves the intent queued, so the download can finish before
        // getNextStartedActivity takes it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shot = shadowOf(main).getNextStartedActivity();
        assertEquals(ShotActivity.class.getName(), shot.getComponent().getClassName());
        // The music extra's local file is non-empty when ShotActivity is started, so the download
        // has finished by then.
        assertTrue(new File(((MusicBean) shot.getSerializableExtra("music")).getLocalPath()).length() > 0);
        // a tune that can't be fetched (no server there): the loading view goes and it is told
        MusicBean lost = new MusicBean();
        lost.setMusicIdCode("MU9");
        // Port 1 on loopback has nothing listening, so the connection itself fails.
        lost.setPlayUrl("http://127.0.0.1:1/music9.mp3");
        music.doMusic(lost);
        Backend.waitFor(() -> music.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // nor a file the server doesn't have (404)
        ShadowToast.reset();
        // The backend answers this path with 404, so a reachable server that has no file must fail
        // the same way.
        lost.setPlayUrl(System.getProperty("ishow.backend") + "/files/gone/music9.mp3");
        music.doMusic(lost);
        Backend.waitFor(() -> music.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // The earlier ShotActivity intent was already taken off the queue, so null here shows
        // neither failed download started anything.
        assertNull(shadowOf(main).getNextStartedActivity());

        RecyclerView news = list(new NewsView(main), main, me);
        Backend.waitFor(() -> news.getChildCount() == 1);
        assertEquals("新人演员如何准备试镜", UserFragmentTest.text(news.getChildAt(0), R.id.tv_desc));
    }

    private static void collect(String id, String type) {
        Fetch.of(l -> RemoteRepository.getInstance().collect(new BaseObjectRequest(id, type), l));
    }

    /** Places a collection view on the screen as a page of it and starts it (init loads page 1). */
    private static RecyclerView list(UserBaseView view, MainActivity main, String userIdCode) {
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(view);
        // The user id has to be set before init, because init loads page 1 for that user.
        view.setUserIdCode(userIdCode);
        view.init();
        return view.findViewById(R.id.recycler_view);
    }
}
