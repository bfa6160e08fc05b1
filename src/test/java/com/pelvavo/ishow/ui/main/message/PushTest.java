/*
 * Covers the push side: registering the device token after a phone login, handling custom push
 * messages and handling a tap on a posted notification. Messages are built as UMessage objects and
 * passed to the handler from MessageUtil.buildUmengMessageHandler(). The main looper is then idled
 * so toasts and EventBus deliveries run before the assertions. Notified records the last
 * NotifyEvent posted on the default EventBus.
 */
package com.pelvavo.ishow.ui.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.login.LoginTest;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * EventBus subscriber that keeps only the most recent NotifyEvent; the test reads the field
     * after idling.
     */
    public static class Notified {
        NotifyEvent event;

        @Subscribe
        public void on(NotifyEvent event) {
            this.event = event;
        }
    }

    /** A new user's phone login, its profile step skipped, sends this device's push token for that user. */
    @Test
    public void phoneLoginSendsThePushTokenToTheBackend() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        LoginTest.enterPhoneAndCode(login, Screens.newPhone());
        login.findViewById(R.id.btn_login).performClick();
        // The skip button appears for a new number once the code login succeeds and the profile
        // step shows.
        Backend.waitFor(() -> login.findViewById(R.id.tv_skip).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.tv_skip).performClick();
        Backend.waitFor(login::isFinishing);

        String me = LoginManager.Companion.getInstance().getUserIdCode();
        // A one-element array lets the anonymous callback write the token.
        String[] token = new String[1];
        PushAgent.getInstance(app).register(new com.umeng.message.IUmengRegisterCallback() {
            public void onSuccess(String deviceToken) { token[0] = deviceToken; }
            public void onFailure(String errCode, String errDesc) { }
        });
        // The wait ends once the backend holds the same token for the logged-in user.
        Backend.waitFor(() -> token[0] != null && token[0].equals(BackendServer.pushToken(me)));
    }

    @Test
    public void pushMessagesMarkTheirKindAndNotifyTheApp() throws Exception {
        Notified notified = new Notified();
        EventBus.getDefault().register(notified);
        UMessage msg = new UMessage();
        msg.raw = new JSONObject();
        msg.custom = "阿杰评论了你的作品";
        msg.extra.put("msgType", "100003");
        MessageUtil.INSTANCE.buildUmengMessageHandler().dealWithCustomMessage(app, msg);
        // The toast and the event delivery run on the main looper, so they are only visible after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MessageUtil.INSTANCE.getHasNewComment());
        assertNotNull(notified.event);
        assertEquals("100003", notified.event.getPushType());
        assertEquals("阿杰评论了你的作品", ShadowToast.getTextOfLatestToast());

        msg.builder_id = 1;
        msg.title = "新粉丝";
        // With builder_id 1 set, the handler is expected to build a notification carrying a custom
        // content view.
        assertNotNull(MessageUtil.INSTANCE.buildUmengMessageHandler().getNotification(app, msg).contentView);
    }

    @Test
    public void tapOnAPostedNotificationRunsTheAppsClickHandler() throws Exception {
        UMessage msg = new UMessage();
        msg.raw = new JSONObject();
        msg.title = "新评论";
        msg.text = "阿杰评论了你的作品";
        // go_custom makes the tap go to the app's custom click handling, which shows the custom
        // text as a toast.
        msg.after_open = "go_custom";
        msg.custom = "打开评论";
        MessageUtil.INSTANCE.buildUmengMessageHandler().dealWithNotificationMessage(app, msg);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Sending the content intent acts as the tap; the main looper must then be idled for the
        // handler to run.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开评论", ShadowToast.getTextOfLatestToast());
    }
}
