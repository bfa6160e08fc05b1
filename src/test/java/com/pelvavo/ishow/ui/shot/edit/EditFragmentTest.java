package com.pelvavo.ishow.ui.shot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.ui.shot.Shot;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.web.WebViewActivity;
import com.pelvavo.ishow.ui.web.WebViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Shot.closeAll();
    }

    /** A tune chosen on the web page is downloaded, set on the edit screen, cut, and published with the video. */
    @Test
    public void tuneFromWebPageIsUsedOnEditAndPublish() throws Exception {
        Shot.logIn();
        Shot.deviceVideo("walk.mp4", 9000);
        // the page as Router.goWeb opens it; its script asks to shoot with the tune
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", System.getProperty("ishow.backend") + "/h5/music");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebViewTest.bridge(page).goToRecord("{\"musicIdCode\":\"MU1\",\"title\":\"晨光\",\"duration\":\"15000\",\"playUrl\":\""
                + System.getProperty("ishow.backend") + "/files/seed/music1.mp3\"}");
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ShotActivity shot = Shot.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EditFragment edit = Shot.pickFirstVideo(shot);
        Shot.idle(0);
        View view = edit.requireView();
        assertEquals("晨光", ((TextView) view.findViewById(R.id.tv_music_library)).getText().toString());
        assertTrue(new File(EditorWrapper.getInstance().getMusic().getLocalPath()).isFile());

        view.findViewById(R.id.layout_music_choose).performClick();
        Shot.idle(0);
        // the music library opens the music page
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getSearchMusicUrl() != null);
        view.findViewById(R.id.btn_music_panel_library).performClick();
        Shot.idle(0);
        assertEquals(System.getProperty("ishow.backend") + "/h5/music-search", shadowOf(shot).getNextStartedActivity().getStringExtra("url"));
        view.findViewById(R.id.btn_music_panel_cut).performClick();
        Shot.idle(100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.panel_music_cut).getVisibility());
        View slider = view.findViewById(R.id.slide_progress_view);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.4f, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.getWidth() * 0.4f, 5, 0));
        assertEquals("当前从00:06开始", ((TextView) view.findViewById(R.id.tv_music_cut_start)).getText().toString());

        view.findViewById(R.id.btn_ok).performClick();
        Shot.idle(0);
        assertEquals("MU1", Shot.publish(shot, "晨光里散步").getMusicIdCode());
    }
}
