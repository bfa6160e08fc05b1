/*
 * Drives the actor invite from my crews, through the crew's actor lists, into the invite dialog,
 * and recreates the activity while the dialogs are open. It then sends the invite and checks the
 * result on screen and in the repository's saved lists. What must survive the recreation is which
 * crew and actor the dialogs were opened for.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite;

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
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void invitedActorMovesFromRecommendedToInvited() {
        // U1's crew 海风 has an announcement that U2 (演员小林) sent a video to.
        Backend.logIn("13800000001");
        // mainScreen rather than openMain, because recreate() needs the controller and not just
        // the activity.
        ActivityController<MainActivity> screen = Crew.mainScreen();
        RecyclerView crews = Crew.openMyCrews(screen.get()).findViewById(R.id.rv_my_crews);
        Crew.waitForRow(crews, "海风").findViewById(R.id.btn_manage_actors).performClick();
        // The actor starts in the recommended list; tapping that row's invite button opens the
        // dialog tagged invite_frag.
        Crew.waitForRow(Crew.shown(screen.get(), "crew_actor").findViewById(R.id.rv_actor_recommend), "演员小林")
                .findViewById(R.id.tv_invite).performClick();
        Crew.shown(screen.get(), "invite_frag");
        // The system recreates the screen with the dialogs open: they come back for the same crew and actor.
        screen.recreate();
        // After recreate the controller holds a new activity, so every fragment and view is looked
        // up again from it; references taken before point into the destroyed one.
        MainActivity main = screen.get();
        View actors = Crew.shown(main, "crew_actor");
        RecyclerView recommended = actors.findViewById(R.id.rv_actor_recommend);
        RecyclerView invited = actors.findViewById(R.id.rv_actor_invited);
        Crew.waitForRow(recommended, "演员小林");
        View invite = Crew.shown(main, "invite_frag");
        TextView message = invite.findViewById(R.id.et_invite);
        // The message is prefilled with a greeting built from the actor's name, which only works
        // if the restored dialog still knows the actor.
        assertTrue(message.getText().toString().startsWith("演员小林您好"));
        message.append("周六上午十点，星海影业三楼");
        invite.findViewById(R.id.tv_invite).performClick();

        Backend.waitFor(() -> Crew.gone(main, "invite_frag"));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        // The row must have moved between lists: it is in the invited list with its button
        // relabelled, and row() returns null after scanning every position of the recommended
        // list.
        assertEquals("已邀请", ((TextView) Crew.waitForRow(invited, "演员小林").findViewById(R.id.tv_invite)).getText().toString());
        assertNull(Crew.row(recommended, "演员小林"));
        // FC1 is the id the crew list opens for this crew, so the server-side lists are checked
        // for the same crew the screen showed.
        CrewActorListResponse.DataBean saved = Crew.<CrewActorListResponse>call(
                l -> Repo.Companion.getInstance().filmCrewActorList(new CrewRequest("FC1"), l)).getData();
        assertTrue(saved.getInvitedActorList().stream().anyMatch(a -> "U2".equals(a.getUserIdCode())));
        assertTrue(saved.getRecommendActorList().stream().noneMatch(a -> "U2".equals(a.getUserIdCode())));
    }
}
