/*
 * Drives the record screen of the shot flow under Robolectric. Each test opens ShotActivity from
 * the My tab and switches to recording. It then presses the record button for set times through
 * hold. It checks the parts kept by the recorder's TXUGCPartsManager, whether the OK and delete
 * buttons show, and how long the video the edit screen receives is. Recording from a fresh start,
 * with a tune chosen on the music web page, and resumed from a draft saved on the publish screen
 * are all covered. The backend starts before each test and Shot.closeAll runs after it.
 */
package com.pelvavo.ishow.ui.shot.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.local.draft.DraftInfo;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.ui.shot.Shot;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper;
import com.pelvavo.ishow.ui.shot.publish.PublishFragment;
import com.pelvavo.ishow.ui.web.WebViewActivity;
import com.pelvavo.ishow.ui.web.WebViewTest;
import com.tencent.ugc.TXUGCPartsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Shot.closeAll();
    }

    /**
     * A 4000 ms press and then a 3000 ms press give two parts totalling 7 s, which is past the 6 s
     * threshold, so OK shows. The video the edit screen gets must last at least 7000 ms and less
     * than 7500 ms.
     */
    @Test
    public void recordTwoPartsAndReachEdit() {
        ShotActivity shot = Shot.openFromMyTab();
        shot.findViewById(R.id.tv_record).performClick();
        // Runs the main-looper work queued by the click, so the record screen has its recorder
        // before the parts manager is read through the RecordWrapper singleton.
        Shot.idle(0);
        // The same manager is read after every hold, and each completed press adds one path to its
        // list.
        TXUGCPartsManager parts = RecordWrapper.Companion.getInstance().getRecord().getPartsManager();

        hold(shot, 4000);
        hold(shot, 3000);
        assertEquals(2, parts.getPartsPathList().size());
        View ok = shot.findViewById(R.id.btn_record_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        Shot.waitForEdit(shot);
        long duration = EditorWrapper.getInstance().getVideoInfo().duration;
        assertTrue("duration " + duration, duration >= 7000 && duration < 7500);
    }

    /** A tune chosen on the music page that the record screen opens is set on the edit screen and published with the video. */
    @Test
    public void tuneChosenWhileRecordingIsPublished() {
        ShotActivity shot = Shot.openFromMyTab();
        shot.findViewById(R.id.tv_record).performClick();
        // The music button opens the music-search URL from the URL configuration, so the test
        // waits until that configuration has loaded it rather than clicking while it is still
        // null.
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getSearchMusicUrl() != null);
        shot.findViewById(R.id.tv_select_bgm).performClick();
        // The screen starts an activity rather than showing the page itself, and
        // getNextStartedActivity takes that intent off the shadow's queue. The expected URL is the
        // ishow.backend system property followed by /h5/music-search.
        Intent intent = shadowOf(shot).getNextStartedActivity();
        assertEquals(System.getProperty("ishow.backend") + "/h5/music-search", intent.getStringExtra("url"));
        // The web page is built from that intent. Its JavaScript bridge then gets a chooseMusic
        // call carrying JSON with id MU2, a title and a play URL on the backend, as the page would
        // send it. The page is expected to finish once it has handed the tune back.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewTest.bridge(page).chooseMusic("{\"musicIdCode\":\"MU2\",\"title\":\"海边\",\"playUrl\":\""
                + System.getProperty("ishow.backend") + "/files/seed/music2.mp3\"}");
        Backend.waitFor(page::isFinishing);

        // 7000 ms is over the 6 s threshold, so OK is clickable with no further press.
        hold(shot, 7000);
        shot.findViewById(R.id.btn_record_ok).performClick();
        View edit = Shot.waitForEdit(shot).requireView();
        // The music label on the edit screen is filled in asynchronously, so the test polls until
        // it shows the chosen title.
        Backend.waitFor(() -> "海边".equals(((TextView) edit.findViewById(R.id.tv_music_library)).getText().toString()));
        edit.findViewById(R.id.btn_ok).performClick();
        Shot.idle(0);
        // Shot.publish publishes with the given description, and the item it returns must carry
        // the tune's id MU2.
        assertEquals("MU2", Shot.publish(shot, "海边录像").getMusicIdCode());
    }

    /** OK and delete only over 6 s; deleting drops the last part; recording stops by itself at 60 s. */
    @Test
    public void partsRules() {
        ShotActivity shot = Shot.openFromMyTab();
        shot.findViewById(R.id.tv_record).performClick();
        Shot.idle(0);
        TXUGCPartsManager parts = RecordWrapper.Companion.getInstance().getRecord().getPartsManager();
        View ok = shot.findViewById(R.id.btn_record_ok);
        View delete = shot.findViewById(R.id.btn_record_cancel);

        // After a single 4 s part both buttons are INVISIBLE, not GONE. A further 3 s part brings
        // the total to 7 s and shows delete.
        hold(shot, 4000);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        hold(shot, 3000);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Delete asks first: clicking the positive button of the latest alert dialog confirms, and
        // the idle lets the removal run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shot.idle(0);
        // Of the 4 s and 3 s parts, the 4 s one remains. That is below 6 s, so OK is hidden again.
        assertEquals(1, parts.getPartsPathList().size());
        assertEquals(View.INVISIBLE, ok.getVisibility());

        // The 4 s part plus a 60 s press would go past 60 s. Edit opening with no OK click, and a
        // duration of at least 60000 ms but under 60300 ms, show that recording stopped at the
        // cap.
        hold(shot, 60000);
        Shot.waitForEdit(shot);
        long duration = EditorWrapper.getInstance().getVideoInfo().duration;
        assertTrue("duration " + duration, duration >= 60000 && duration < 60300);
    }

    /** Saves the video as a draft on the publish screen, then opens the flow with it: recording resumes from it. */
    @Test
    public void saveDraftAndResumeIt() throws Exception {
        // Shot.deviceVideo places an 8000 ms video named draft.mp4 on the device. It is picked as
        // the first video, confirmed with the OK button of the screen that follows, and saved as a
        // draft from the publish screen.
        File video = Shot.deviceVideo("draft.mp4", 8000);
        ShotActivity shot = Shot.openFromMyTab();
        Shot.pickFirstVideo(shot).requireView().findViewById(R.id.btn_ok).performClick();
        Shot.idle(0);
        ((PublishFragment) Shot.current(shot)).requireView().findViewById(R.id.btn_draft).performClick();
        assertEquals("已保存草稿，请在个人中心-作品中查看", ShadowToast.getTextOfLatestToast());

        // Drafts are kept as a JSON array under history_draft in the record_draft preferences, and
        // the last entry is the one just saved. A DraftInfo is rebuilt from it holding only the
        // cover path and the first part's path.
        JSONArray drafts = JSON.parseArray(RuntimeEnvironment.getApplication()
                .getSharedPreferences("record_draft", 0).getString("history_draft", null));
        JSONObject saved = drafts.getJSONObject(drafts.size() - 1);
        DraftInfo draft = new DraftInfo();
        draft.setCoverPath(saved.getString("coverPath"));
        // RecordPart is an inner class, so it can only be created through a DraftInfo instance
        // with draft.new.
        DraftInfo.RecordPart part = draft.new RecordPart();
        part.setPath(saved.getJSONArray("partList").getJSONObject(0).getString("path"));
        draft.setPartList(new ArrayList<>(Collections.singletonList(part)));
        // The saved part points at the picked file itself, and the cover was written as a real
        // file.
        assertEquals(video.getPath(), part.getPath());
        assertTrue(new File(draft.getCoverPath()).isFile());

        // show starts a new ShotActivity carrying the draft, and Shot.open builds that activity
        // from the started intent.
        ShotActivity.Companion.show(shot, draft);
        ShotActivity resumed = Shot.open(shadowOf(shot).getNextStartedActivity());
        resumed.findViewById(R.id.tv_record).performClick();
        Shot.idle(0);
        // Resuming makes the draft's video the only part. At 8000 ms it is already past 6 s, so OK
        // shows without a press, and edit gets exactly 8000 ms.
        assertEquals(Collections.singletonList(video.getPath()),
                RecordWrapper.Companion.getInstance().getRecord().getPartsManager().getPartsPathList());
        View ok = resumed.findViewById(R.id.btn_record_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Shot.waitForEdit(resumed);
        assertEquals(8000, EditorWrapper.getInstance().getVideoInfo().duration);
    }

    /** Holds the record button down for ms, then lifts the finger. */
    static void hold(ShotActivity shot, long ms) {
        View button = shot.findViewById(R.id.btn_record);
        // Both touch events take their times from SystemClock.uptimeMillis, so the idle between
        // ACTION_DOWN and ACTION_UP is what sets how long the press lasts.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The idle is 600 ms longer than the requested time: a 4000 ms hold idles 4600 ms before
        // the finger lifts.
        Shot.idle(600 + ms);
        now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs the work the lift queues, so callers can check the parts list and the buttons
        // straight away.
        Shot.idle(0);
    }
}
