/*
 * Tests the crew form reached from my crews. It covers creating a crew with an uploaded cover and
 * director avatar, editing an existing crew across a screen recreation, and field-by-field
 * validation. The helpers share the activity and my-crews view that openMyCrews sets; they type
 * text straight into fields, pick both dates as the pickers open, and choose a device picture
 * through the file chooser. Saved results are read back with the repository's detail call, not
 * only from the screen.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewDetailResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrewEditFragmentTest {
    /**
     * Set by openMyCrews or fetched again after recreate; form(), choosePicture and pickDates all
     * use it, so it must be set before them.
     */
    private MainActivity main;
    private View myCrews;

    @Before
    public void setUp() {
        Backend.start();
        Backend.logIn("13800000002");
    }

    private void openMyCrews() {
        main = Crew.openMain();
        myCrews = Crew.openMyCrews(main);
    }

    /**
     * Waits for the fragment's view, then returns the fragment itself so tests can read the bean
     * and member widgets it holds.
     */
    private CrewEditFragment form() {
        Crew.shown(main, "crew_edit");
        return (CrewEditFragment) main.getSupportFragmentManager().findFragmentByTag("crew_edit");
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Chooses a new picture through the file chooser the tapped view opens. */
    private void choosePicture(View tapped) throws Exception {
        // A new picture is added to the media store first, so the chooser has at least one file to
        // tap.
        Crew.deviceFile("crew" + System.nanoTime() + ".png");
        tapped.performClick();
        Crew.chooseFirstFile(main);
    }

    /**
     * Each date field opens its own picker tag. With empty fields pickDate accepts today for both,
     * so start equals end.
     */
    private void pickDates(View form) {
        form.findViewById(R.id.et_crew_start_time).performClick();
        Crew.pickDate(main, "crew_start");
        form.findViewById(R.id.et_crew_end_time).performClick();
        Crew.pickDate(main, "crew_end");
    }

    /**
     * Resets the toast shadow first so an older toast is not mistaken for this submit's answer;
     * the result is null if the submit shows none.
     */
    private String submitAndToast(View form) {
        ShadowToast.reset();
        form.findViewById(R.id.tv_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static CrewBean detail(String id) {
        CrewDetailResponse r = Crew.call(l -> Repo.Companion.getInstance().filmCrewDetail(new CrewRequest(id), l));
        return r.getData();
    }

    @Test
    public void createdCrewWithUploadedCoverAndMemberShowsInMyCrewsAsDraft() throws Exception {
        String name = "新剧组" + System.nanoTime();
        openMyCrews();
        myCrews.findViewById(R.id.tv_create_crew).performClick();
        CrewEditFragment edit = form();
        View form = edit.getView();
        assertEquals("剧组新增", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        type(form, R.id.et_crew_name, name);
        type(form, R.id.et_crew_tutor, "13912345678");
        type(form, R.id.et_crew_company, "青禾影视");
        type(form, R.id.et_crew_type, "短剧");
        type(form, R.id.et_crew_address, "成都");
        pickDates(form);
        choosePicture(form.findViewById(R.id.iv_crew_cover));
        // The cover uploads asynchronously; the key appearing on the form's bean is the sign to go
        // on.
        Backend.waitFor(() -> edit.getCrewBean().getFrontCoverCosKey() != null);
        // An actor's chooser opened and left without a choice: the director's picture is not applied to it.
        CrewMemberEditWidget actor = form.findViewById(R.id.actor_0);
        actor.findViewById(R.id.iv_avatar).performClick();
        // Back leaves the chooser without OK. Waiting for its fragment to go keeps the director's
        // chooser from finding the old one still open.
        Crew.shown(main, "video_choose").findViewById(R.id.btn_back).performClick();
        Backend.waitFor(() -> Crew.gone(main, "video_choose"));
        CrewMemberEditWidget director = form.findViewById(R.id.creator_0);
        type(director, R.id.et_job, "导演");
        type(director, R.id.et_name, "李导");
        choosePicture(director.findViewById(R.id.iv_avatar));
        Backend.waitFor(() -> director.getAvatarCosKey() != null);

        form.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> Crew.gone(main, "crew_edit"));
        // The list shows the new crew after submit, found by its unique name; a newly created crew
        // is labelled 草稿.
        View row = Crew.waitForRow(myCrews.findViewById(R.id.rv_my_crews), name);
        assertEquals("草稿", ((TextView) row.findViewById(R.id.tv_crew_status)).getText().toString());

        // The crew's id comes from the my-crews list by name, then the full detail is read. The
        // saved cover key must equal the one the form uploaded, under image/3/, while the
        // director's avatar lands under image/2/.
        CrewBean saved = detail(Crew.myCrew(name).getFilmCrewIdCode());
        assertEquals(edit.getCrewBean().getFrontCoverCosKey(), saved.getFrontCoverCosKey());
        assertTrue(saved.getFrontCoverCosKey().startsWith("image/3/"));
        assertTrue(saved.getMasterMemberList().contains("\"realname\":\"李导\""));
        assertTrue(saved.getMasterMemberList().contains("\"avatarCosKey\":\"image/2/"));
        assertNull(actor.getAvatarCosKey());
        // No starring member got a picture key, matching the actor whose chooser was left empty.
        assertTrue(!saved.getStarringMemberList().contains("image/"));
        assertEquals("成都", saved.getFilmAddress());
        assertEquals(saved.getStartTime(), saved.getEndTime());
    }

    @Test
    public void editedCrewIsLoadedIntoTheFormAndUpdated() {
        String name = "旧剧组" + System.nanoTime();
        // Made through the repository with addCrew's fixed values, so the loaded form can be
        // checked against them: the end date and the director's name in the master member list.
        String id = Crew.addCrew(name).getFilmCrewIdCode();
        ActivityController<MainActivity> screen = Crew.mainScreen();
        Crew.waitForRow(Crew.openMyCrews(screen.get()).findViewById(R.id.rv_my_crews), name)
                .findViewById(R.id.btn_crew_edit).performClick();
        Crew.shown(screen.get(), "crew_edit");
        // The system recreates the screen with the form open: it comes back for the same crew.
        screen.recreate();
        // The old activity is gone, so main is set again here before form() and the row lookups
        // use it.
        main = screen.get();
        RecyclerView rows = Crew.shown(main, "my_crew").findViewById(R.id.rv_my_crews);
        View form = form().getView();
        // The restored form loads the crew asynchronously; waiting for its name shows that the
        // same crew came back.
        Backend.waitFor(() -> name.equals(((TextView) form.findViewById(R.id.et_crew_name)).getText().toString()));
        assertEquals("王导", ((TextView) form.findViewById(R.id.creator_0).findViewById(R.id.et_name)).getText().toString());
        assertEquals("2030-02-01", ((TextView) form.findViewById(R.id.et_crew_end_time)).getText().toString());

        type(form, R.id.et_crew_name, name + "改");
        type(form, R.id.et_crew_address, "西安");
        form.findViewById(R.id.tv_submit).performClick();
        Crew.waitForRow(rows, name + "改");
        CrewBean saved = detail(id);
        assertEquals("西安", saved.getFilmAddress());
        // The cover and master members were not edited, so the update must carry them over
        // unchanged.
        assertEquals("image/3/cover.jpg", saved.getFrontCoverCosKey());
        assertTrue(saved.getMasterMemberList().contains("\"realname\":\"王导\""));
    }

    @Test
    public void formRefusesEachMissingFieldInTurnAndSendsNothing() throws Exception {
        openMyCrews();
        myCrews.findViewById(R.id.tv_create_crew).performClick();
        CrewEditFragment edit = form();
        View form = edit.getView();
        // Each submit names the first missing field. The toast order is the order the form checks
        // in: name, phone, cover, company, type, place, start, end, creators.
        assertEquals("剧组名称不能为空", submitAndToast(form));
        type(form, R.id.et_crew_name, "缺项剧组");
        assertEquals("联系电话不能为空", submitAndToast(form));
        type(form, R.id.et_crew_tutor, "13900000000");
        assertEquals("请选择封面图片", submitAndToast(form));
        choosePicture(form.findViewById(R.id.iv_crew_cover));
        Backend.waitFor(() -> edit.getCrewBean().getFrontCoverCosKey() != null);
        assertEquals("制片公司不能为空", submitAndToast(form));
        type(form, R.id.et_crew_company, "青禾影视");
        assertEquals("剧目类型不能为空", submitAndToast(form));
        type(form, R.id.et_crew_type, "短剧");
        assertEquals("拍摄地点不能为空", submitAndToast(form));
        type(form, R.id.et_crew_address, "成都");
        assertEquals("开始时间不能为空", submitAndToast(form));
        form.findViewById(R.id.et_crew_start_time).performClick();
        Crew.pickDate(main, "crew_start");
        assertEquals("结束时间不能为空", submitAndToast(form));
        form.findViewById(R.id.et_crew_end_time).performClick();
        Crew.pickDate(main, "crew_end");
        // Only the first creator is required, with both job and name.
        type(form.findViewById(R.id.creator_0), R.id.et_job, "导演");
        // A creator with a job but no name is still refused.
        assertEquals("请填写主创人员信息", submitAndToast(form));
        // Called with a condition already true before the checks that the form is still open and
        // no crew of that name was saved.
        Backend.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("crew_edit") != null);
        assertNull(Crew.myCrew("缺项剧组"));
    }
}
