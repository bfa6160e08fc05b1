package com.pelvavo.ishow.ui.shot.front.upload;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.shot.Shot;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Shot.closeAll();
    }

    @Test
    public void pickLocalVideoAndReachEdit() throws Exception {
        File video = Shot.deviceVideo("holiday.mp4", 12000);
        ShotActivity shot = Shot.openFromMyTab();

        Shot.pickFirstVideo(shot);
        assertEquals(video.getPath(), EditorWrapper.getInstance().getVideoPath());
        assertEquals(12000, EditorWrapper.getInstance().getVideoInfo().duration);
        // one thumbnail per 3 s, at least 10
        assertEquals(10, EditorWrapper.getInstance().getThumbnailList().size());
    }

    /** The grid gives a video of an hour or more in whole minutes and seconds. */
    @Test
    public void longVideoShowsItsMinutesAndSeconds() throws Exception {
        Shot.deviceVideo("film.mp4", 75 * 60000 + 5000);
        ShotActivity shot = Shot.openFromMyTab();
        RecyclerView grid = shot.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        TextView duration = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_duration);
        assertEquals("75:05", duration.getText().toString());
    }
}
