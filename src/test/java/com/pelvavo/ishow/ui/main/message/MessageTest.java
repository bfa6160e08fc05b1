/*
 * Exercises the message centre with users logged in against the test backend: a system message, a
 * chat row, the likes page, an accepted trial invite and a chat event that arrives from another
 * thread. openMessages goes through the bottom tab and the message button, idling the main looper
 * after each click so the next fragment exists. Rows are located by text through FeedsTest.row,
 * and the text helper reads a TextView by id. The invite test makes its own crew and invite as one
 * user, then logs in as the invitee to accept it.
 */
package com.pelvavo.ishow.ui.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.network.request.filmcrew.InviteRequest;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.feeds.FeedsTest;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;
import com.pelvavo.ishow.ui.main.message.obj.MsgObjectFragment;
import com.pelvavo.ishow.ui.play.single.PlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** The seed's chat message from U1 to U2. */
    public static final String CHAT = "你好，看了你的试镜视频，方便聊聊吗？";

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The "my" tab's message button opens the message centre. */
    public static MessageFragment openMessages(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        // The tab switch runs on the main looper; without idling, iv_msg might not be attached
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no fragment with this tag was added.
        return (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("msg_Frag");
    }

    public static String text(View view, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void messageTypesThenTheLikes() {
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        MessageFragment messages = openMessages(main);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_msgs);
        // The wait for two rows ensures both the system message and the seeded chat message are
        // loaded before rows are searched.
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= 2);

        View system = FeedsTest.row(list, r -> "系统消息".equals(text(r, R.id.txt_user)));
        assertEquals("未读", text(system, R.id.tv_read_status));
        system.performClick();
        // The read status changes on the click itself, with no backend wait.
        assertEquals("已读", text(system, R.id.tv_read_status));
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/h5/guide"));

        // A chat message opens no chat for a user without chat rights (imFlag 0): the rights page shows.
        View chat = FeedsTest.row(list, r -> CHAT.equals(text(r, R.id.tv_content)));
        assertEquals("导演老周", text(chat, R.id.txt_user));
        // Chat rights are cleared just before the click, so the rights fragment appears and no
        // activity is started.
        LoginManager.Companion.getInstance().setImFlag(0);
        chat.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("auth_frag"));
        assertNull(shadowOf(main).getNextStartedActivity());

        messages.requireView().findViewById(R.id.tv_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The likes page is looked up by the fragment tag it is added with.
        MsgObjectFragment likes = (MsgObjectFragment) fm.findFragmentByTag("msgobj4");
        assertEquals("赞", text(likes.requireView(), R.id.txt_title));
        RecyclerView likeList = likes.requireView().findViewById(R.id.rv_msg_obj);
        Backend.waitFor(() -> likeList.getAdapter().getItemCount() > 0);
        View like = FeedsTest.row(likeList, r -> "阿杰".equals(text(r, R.id.txt_user)));
        assertEquals("赞了你的作品", text(like, R.id.txt_content));
        // Tapping the liked video's cover starts PlayActivity for video V1.
        like.findViewById(R.id.img_cover).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("V1", video.getStringExtra("videoIdCode"));
    }

    /** An accepted invite still shows as accepted, without its buttons, when its row is drawn again. */
    @Test
    public void acceptedInviteStaysAcceptedWhenRebound() {
        Backend.logIn("13800000001");
        // A crew of its own: inviting U2 to a seed crew would change what other tests see there.
        String crewId = Crew.addCrew("试镜剧组" + System.nanoTime()).getFilmCrewIdCode();
        Crew.call(l -> Repo.Companion.getInstance().inviteTrial(new InviteRequest(crewId, "U2", "周六来试镜"), l));
        // Logging in again as the invitee means the invite appears in this user's message list.
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openMessages(main).requireView().findViewById(R.id.rv_msgs);
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        FeedsTest.row(list, r -> "周六来试镜".equals(text(r, R.id.tv_content))).findViewById(R.id.iv_accept).performClick();
        // The row is looked up again on each poll because accepting may rebind it to a different
        // view.
        Backend.waitFor(() -> "已接受试镜".equals(text(FeedsTest.row(list, r -> "周六来试镜".equals(text(r, R.id.tv_content))), R.id.tv_received)));

        // A later load-more redraws every row.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        View invite = FeedsTest.row(list, r -> "周六来试镜".equals(text(r, R.id.tv_content)));
        assertEquals(View.GONE, invite.findViewById(R.id.iv_accept).getVisibility());
        assertEquals("已接受试镜", text(invite, R.id.tv_received));
    }

    /** A chat message from a new sender, posted on the IM SDK's own thread, adds its row at the top. */
    @Test
    public void chatFromANewSenderOnTheImThreadAddsItsRow() throws Exception {
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openMessages(main).requireView().findViewById(R.id.rv_msgs);
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        int before = list.getAdapter().getItemCount();
        NotifyEvent event = new NotifyEvent();
        event.setImMessage(true);
        event.setFrom("imu4");
        event.setUserIdCode("U4");
        event.setNickName("路人甲");
        event.setBody("在吗");
        Thread im = new Thread(() -> EventBus.getDefault().post(event));
        im.start();
        // join() ensures the post has returned before the count is checked, so the check below is
        // not a race.
        im.join();

        // The list the RecyclerView reads changes only on the main thread, with its notice.
        assertEquals(before, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        View chat = FeedsTest.row(list, r -> "在吗".equals(text(r, R.id.tv_content)));
        // Position 0 means the new sender's row went to the top of the list.
        assertEquals(0, list.getChildAdapterPosition(chat));
    }
}
