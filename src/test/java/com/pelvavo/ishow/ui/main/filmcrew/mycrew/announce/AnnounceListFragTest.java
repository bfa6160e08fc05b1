/*
 * Tests a crew's announcement list and form. Each test makes a fresh crew for the logged-in user,
 * may seed announcements through the repository, and then opens the list from my crews. One test
 * adds an announcement with a sample video through the form, recreates the screen mid-edit and
 * checks the saved record. The other checks the countdown text and status icon of ended and
 * running rows. The controller, activity and crew id are fields because the helpers and the
 * recreate step share them.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.network.request.filmcrew.AnnounceRequest;
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest;
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean;
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceDetailResponse;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewAnnounceListResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnounceListFragTest {
    /**
     * Kept so a test can recreate the activity; main must be read from it again after every
     * recreate.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Set by openAnnouncements and read by saved(), so saved() is only valid after the list has
     * been opened.
     */
    private String crewId;

    @Before
    public void setUp() {
        Backend.start();
        Backend.logIn("13800000002");
    }

    /** A new crew of U2 and its announcement list, opened from my crews. */
    private RecyclerView openAnnouncements(String... ended) {
        // nanoTime makes the crew name unique, so waitForRow matches this crew and not one made
        // earlier with the same name.
        String name = "通告剧组" + System.nanoTime();
        crewId = Crew.addCrew(name).getFilmCrewIdCode();
        // Seeded announcements are added before the screen opens, so the first list load includes
        // them; each title embeds its end date so its row can be found by text.
        for (String end : ended) {
            AnnounceBean bean = new AnnounceBean();
            bean.setFilmCrewIdCode(crewId);
            bean.setTitle("截止" + end);
            bean.setStartTime("2020-01-01");
            bean.setEndTime(end);
            Crew.call(l -> Repo.Companion.getInstance().addAnnounce(bean, l));
        }
        screen = Crew.mainScreen();
        main = screen.get();
        Crew.waitForRow(Crew.openMyCrews(main).findViewById(R.id.rv_my_crews), name)
                .findViewById(R.id.btn_manage_announce).performClick();
        return Crew.shown(main, "crew_announce").findViewById(R.id.rv_announce);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the status drawable was created from,
     * since a Drawable cannot be compared to a resource id directly.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_announce_status)).getDrawable()).getCreatedFromResId();
    }

    private List<AnnounceBean> saved() {
        // Only page 1 is read, which is enough for a crew with a single announcement.
        CrewAnnounceListResponse r = Crew.call(l -> Repo.Companion.getInstance().filmCrewAnnounceList(new CrewRequest(crewId, 1), l));
        return r.getData().getList();
    }

    @Test
    public void announcementAddedWithUploadedSampleVideoThenEdited() throws Exception {
        RecyclerView list = openAnnouncements();
        Crew.shown(main, "crew_announce").findViewById(R.id.iv_add_announce).performClick();
        View form = Crew.shown(main, "crew_announce_edit");
        assertEquals("作业新增", text(form, R.id.tv_title));
        ((TextView) form.findViewById(R.id.et_announce_name)).setText("女主角试镜");
        form.findViewById(R.id.rb_female).performClick();
        // Both date fields open the picker under the same tag, and pickDate accepts the date the
        // picker opened with. With both fields empty, start and end become the same day, as the
        // later assertion expects.
        form.findViewById(R.id.et_start_time).performClick();
        Crew.pickDate(main, "announce_start");
        form.findViewById(R.id.et_end_time).performClick();
        Crew.pickDate(main, "announce_start");
        // The device's decoder gives the video's first frame, which becomes the sample's cover.
        File video = Crew.deviceFile("sample" + System.nanoTime() + ".mp4");
        // Registers an 8x8 bitmap at time 1 for exactly this file's path, so the decoder shadow
        // has a frame to return for the chosen video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        form.findViewById(R.id.iv_sample).performClick();
        Crew.chooseFirstFile(main);
        // Submitting must wait until the sample upload has finished; its toast is the visible sign
        // that it has.
        Backend.waitFor(() -> "上传样片成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) form.findViewById(R.id.et_announce_desc)).setText("二十岁上下的摄影师");
        form.findViewById(R.id.tv_submit).performClick();

        Backend.waitFor(() -> Crew.gone(main, "crew_announce_edit"));
        View row = Crew.waitForRow(list, "女主角试镜");
        // A new announcement has no works yet. Its end date is today, leaving less than a day, so
        // the countdown shows hours:minutes rather than days.
        assertEquals("0", text(row, R.id.tv_work_num));
        assertTrue(text(row, R.id.tv_announce_countdown).matches("\\d+:\\d+"));
        AnnounceBean added = saved().get(0);
        // Sex is stored as a code; the female button saves it as "2".
        assertEquals("2", added.getSex());
        assertEquals(added.getStartTime(), added.getEndTime());
        assertNotNull(added.getSampleVideoIdCode());
        assertNotNull(added.getSampleVideoFrontCover());

        row.findViewById(R.id.tv_announce_edit).performClick();
        Crew.shown(main, "crew_announce_edit");
        // The system recreates the screen with the list and the form open: both come back for the same crew and announcement.
        screen.recreate();
        main = screen.get();
        list = Crew.shown(main, "crew_announce").findViewById(R.id.rv_announce);
        View edit = Crew.shown(main, "crew_announce_edit");
        // The restored form fills itself after recreation, so the test waits for the name before
        // checking the radio button.
        Backend.waitFor(() -> "女主角试镜".equals(text(edit, R.id.et_announce_name)));
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_female)).isChecked());
        ((TextView) edit.findViewById(R.id.et_announce_name)).setText("女主角复试");
        edit.findViewById(R.id.tv_submit).performClick();
        Crew.waitForRow(list, "女主角复试");
        // Still one saved announcement after the edit, so submitting the loaded form updated the
        // record rather than adding one.
        assertEquals(1, saved().size());
        // The detail must keep the crew id and sample video id, fields the edit did not touch.
        AnnounceDetailResponse detail = Crew.call(l -> Repo.Companion.getInstance().announceDetail(
                new AnnounceRequest(added.getAnnounceIdCode()), l));
        assertEquals("女主角复试", detail.getData().getTitle());
        assertEquals(crewId, detail.getData().getFilmCrewIdCode());
        assertEquals(added.getSampleVideoIdCode(), detail.getData().getSampleVideoIdCode());
    }

    /** The finished announcement, made first, is listed last: on the second page, which scrolling down loads. */
    @Test
    public void rowsCountDownInDaysOrShowFinished() {
        // Index 0, ended in 2020, is added first; the ten far-future ones after it fill page one
        // and push it to page two.
        String[] ends = new String[11];
        Arrays.fill(ends, "2099-12-31");
        ends[0] = "2020-06-30";
        RecyclerView list = openAnnouncements(ends);
        View finished = Crew.waitForRow(list, "截止2020-06-30");
        // An ended announcement shows "--" and the finished icon; one ending decades away shows a
        // whole number of days and the running icon.
        assertEquals("--", text(finished, R.id.tv_announce_countdown));
        assertEquals(R.drawable.crew_announce_finished, icon(finished));
        View running = Crew.row(list, "截止2099-12-31");
        assertTrue(text(running, R.id.tv_announce_countdown).matches("\\d+ 天"));
        assertEquals(R.drawable.crew_announce_running, icon(running));
    }
}
