package com.pelvavo.ishow.ui.shot.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.shot.Shot;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.edit.EditFragment;
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper;
import com.pelvavo.ishow.ui.shot.publish.PublishFragment;
import com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline.VideoProgressView;
import com.tencent.ugc.TXVideoInfoReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Shot.closeAll();
    }

    /** Trims 20 s to 2..10 s on the cut screen, then exports: the file holds the 8 s kept. */
    @Test
    public void trimThenExportWritesTheKeptRange() throws Exception {
        Shot.deviceVideo("long.mp4", 20000);
        ShotActivity shot = Shot.openFromMyTab();
        EditFragment edit = Shot.pickFirstVideo(shot);
        edit.requireView().findViewById(R.id.layout_video_cut).performClick();
        Shot.idle(0);
        CutFragment cut = (CutFragment) Shot.current(shot);
        cut.requireView().findViewById(R.id.btn_cut).performClick();
        Shot.idle(100);

        VideoProgressView timeline = cut.requireView().findViewById(R.id.video_progress_view);
        View slider = timeline.getChildAt(timeline.getChildCount() - 1);
        int width = slider.getWidth();
        drag(slider, width - 1, width / 2);
        drag(slider, 1, width / 10);
        assertEquals(2000, EditorWrapper.getInstance().getStartTime());
        assertEquals(10000, EditorWrapper.getInstance().getEndTime());
        assertEquals("已选取8秒", ((TextView) cut.requireView().findViewById(R.id.tv_cutter_info)).getText().toString());

        cut.requireView().findViewById(R.id.btn_ok).performClick();
        Shot.idle(0);
        PublishFragment publish = (PublishFragment) Shot.current(shot);
        publish.requireView().findViewById(R.id.layout_export).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        File exported = new File(message.substring("视频保存路径为".length()));
        assertTrue(exported.isFile());
        assertEquals(8000, TXVideoInfoReader.getInstance().getVideoFileInfo(exported.getPath()).duration);
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
        Shot.idle(0);
    }
}
