/*
 * Runs a two-account chat in one process. The second seeded account logs in, opens the first
 * account's chat from its message list and sends a text. Then both sessions are dropped, and the
 * first account logs in through the login screen. The test checks that the reply reached its
 * conversation and raised the red dots, which clear once viewed.
 */
package com.pelvavo.ishow.ui.easemob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.EaseUiManager;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.feeds.FeedsTest;
import com.pelvavo.ishow.ui.main.message.MessageTest;
import com.pelvavo.ishow.ui.main.message.MessageUtil;
import com.pelvavo.ishow.ui.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        Backend.start();
        // Logged out as the settings page does, chat included.
        LoginManager.Companion.getInstance().logout();
        // The chat session is ended separately, so the test starts with neither an app login nor
        // an IM login.
        EaseUiManager.getInstance().logout();
    }

    @Test
    public void replyFromOneAccountReachesTheOtherAndRaisesTheRedDots() {
        // U2 (chat rights come with the user's details, as the login fetches them) answers U1's chat message.
        Backend.logIn("13800000002");
        // The chat flag arrives with the user's details, so they are fetched explicitly, and the
        // test waits for the flag to become 1.
        UserManager.Companion.getInstance().fetch("U2");
        Backend.waitFor(() -> LoginManager.Companion.getInstance().getImFlag() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView messages = MessageTest.openMessages(main).requireView().findViewById(R.id.rv_msgs);
        // At least two rows must load before the chat row is searched for.
        Backend.waitFor(() -> messages.getAdapter().getItemCount() >= 2);
        FeedsTest.row(messages, r -> MessageTest.CHAT.equals(MessageTest.text(r, R.id.tv_content))).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The chat row opens ChatActivity addressed to the first account's IM id.
        assertEquals("imu1", intent.getStringExtra("imUserId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The message is sent only once the chat client is signed in as the second account.
        Backend.waitFor(() -> "imu2".equals(EMClient.getInstance().getCurrentUser()));
        // The input bar is the chat fragment root's third child, holding the EditText first and
        // the send button second, so this depends on that layout.
        ViewGroup bar = (ViewGroup) ((ViewGroup) chat.getSupportFragmentManager().findFragmentByTag("chat_frag").getView()).getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("导演您好，随时可以");
        bar.getChildAt(1).performClick();

        // U1 opens the app logged out and logs in: the reply arrives and raises the red dots.
        LoginManager.Companion.getInstance().logout();
        // Both sessions are dropped again before the first account comes in, as in setUp.
        EaseUiManager.getInstance().logout();
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = other.findViewById(R.id.tabs_layout);
        // The fifth tab, while logged out, starts LoginActivity.
        tabs.getChildAt(4).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        // The earlier code for this phone is noted, so the wait below accepts only a newly sent
        // one.
        String old = BackendServer.lastVerifyCode("13800000001");
        ((EditText) login.findViewById(R.id.et_login)).setText("13800000001");
        login.findViewById(R.id.btn_get_verify_code).performClick();
        Backend.waitFor(() -> BackendServer.lastVerifyCode("13800000001") != null
                && !BackendServer.lastVerifyCode("13800000001").equals(old));
        ((EditText) login.findViewById(R.id.et_password)).setText(BackendServer.lastVerifyCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks a completed login.
        Backend.waitFor(login::isFinishing);

        // The arriving reply must raise the tab's notify dot and then the message dot.
        Backend.waitFor(() -> other.findViewById(R.id.iv_info_notify).getVisibility() == View.VISIBLE);
        View dot = other.findViewById(R.id.iv_msg_red_dot);
        Backend.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The last message in the conversation with the second account must be the text sent
        // above.
        List<EMMessage> conversation = EMClient.getInstance().chatManager().getConversation("imu2").getAllMessages();
        assertEquals("导演您好，随时可以", conversation.get(conversation.size() - 1).getBody().getMessage());

        // Opening the fifth tab again hides its notify dot (GONE). Tapping the message entry hides
        // the message dot (INVISIBLE) and clears MessageUtil's new-message flag.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, other.findViewById(R.id.iv_info_notify).getVisibility());
        other.findViewById(R.id.iv_msg).performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(MessageUtil.INSTANCE.hasNewMessage());
    }
}
