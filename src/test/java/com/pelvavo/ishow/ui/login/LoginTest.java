/*
 * Exercises the login screen opened from the main screen's fifth tab: phone and code login, WeChat
 * sign-in with phone binding, the first-login profile step, the guide, IM account creation, and
 * the input checks. setUp starts Backend, ends any chat session, clears the UserManager and
 * ShareManager singletons, and builds the MainActivity that openLogin taps. Codes are read from
 * BackendServer.lastVerifyCode. assertLoggedIn checks LoginManager, the IM client and the main
 * screen's logged-out overlay together.
 */
package com.pelvavo.ishow.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hyphenate.chat.EMClient;
import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.EaseUiManager;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.guide.GuideActivity;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.share.ShareManager;
import com.pelvavo.ishow.ui.user.Pictures;
import com.pelvavo.ishow.ui.user.UserManager;
import com.pelvavo.ishow.ui.web.WebViewActivity;
import com.pelvavo.ishow.wxapi.WXEntryActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity main;
    /**
     * Kept so the WeChat test can destroy the first login screen before opening another.
     */
    private ActivityController<LoginActivity> opened;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Backend.start();
        // As in a fresh process: no IM session, no user fetched and no WeChat API made yet.
        EaseUiManager.getInstance().logout();
        // Nulls the singleton fields by reflection, so the next getInstance builds new ones; the
        // field names must match the classes' declarations.
        Field field = UserManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = ShareManager.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, null);
        // The main screen is built only after the resets, so it starts with the cleared state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps "my" on the main screen while logged out: the login screen it opens. */
    private LoginActivity openLogin() {
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives the login screen to resumed, and the controller is kept in opened.
        opened = Robolectric.buildActivity(LoginActivity.class, next).setup();
        return opened.get();
    }

    /** Types the phone, taps "get code" and types the code the stand-in sent. */
    public static void enterPhoneAndCode(Activity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_login)).setText(mobile);
        login.findViewById(R.id.btn_get_verify_code).performClick();
        // Waits until the backend has recorded any code for this phone, then types it.
        Backend.waitFor(() -> BackendServer.lastVerifyCode(mobile) != null);
        ((EditText) login.findViewById(R.id.et_password)).setText(BackendServer.lastVerifyCode(mobile));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets each wheel of the picker dialog with this tag to a value and taps OK. */
    private static void pick(LoginActivity login, String tag, String... values) {
        // The picker dialog is added asynchronously, so the test waits for its tag.
        Backend.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ViewGroup root = (ViewGroup) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        for (int i = 0; i < values.length; i++) {
            // Wheel i is child i of the root's first child; the value set is the position of the
            // wanted text among the displayed values, so "06" goes to the position that shows
            // "06".
            NumberPicker wheel = (NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(i);
            wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(values[i]));
        }
        // The root's second child is the OK button.
        root.getChildAt(1).performClick();
    }

    private void assertLoggedIn(String userIdCode) {
        LoginManager manager = LoginManager.Companion.getInstance();
        assertTrue(manager.isLogined());
        assertEquals(userIdCode, manager.getUserIdCode());
        // The IM login finishes asynchronously, after the app login.
        Backend.waitFor(() -> manager.getImUserId().equals(EMClient.getInstance().getCurrentUser()));
        // The main screen's not-logged-in overlay must be hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_not_login).getVisibility());
    }

    @Test
    public void phoneLoginFromMyTab() {
        LoginActivity login = openLogin();
        enterPhoneAndCode(login, "13800000001");
        Button codeButton = login.findViewById(R.id.btn_get_verify_code);
        // Right after a code is sent, the button is disabled and counting down from 59.
        assertFalse(codeButton.isEnabled());
        assertEquals("59", codeButton.getText().toString());
        // Advances the main looper 60 seconds, so the countdown ends and the button reads "获取验证码"
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());

        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);
        assertLoggedIn("U1");
        LoginManager manager = LoginManager.Companion.getInstance();
        assertEquals("imu1", manager.getImUserId());
        assertEquals("导演老周", manager.getUserNickname());
        assertTrue(manager.getAvatar().endsWith("/files/seed/avatar1.png"));
        Backend.waitFor(() -> UserManager.Companion.getInstance().getBasicBean() != null);
        assertEquals("U1", UserManager.Companion.getInstance().getBasicBean().getUserIdCode());
        // A login also sends the broadcast with this UPDATE_STATUS action; the test waits until it
        // appears among the application's broadcasts.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.umeng.message.example.action.UPDATE_STATUS".equals(i.getAction())));
    }

    /** Taps WeChat on the login screen and lets the WeChat stand-in's answer arrive. */
    private static void signInWithWeChat(LoginActivity login) {
        login.findViewById(R.id.layout_wx).performClick();
        // The WeChat answer is started from the application context, so it is read from the
        // application's shadow.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXEntryActivity with that intent delivers the answer to the app.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * WeChat sign-in of a new WeChat user (back from binding and in again), then binding the phone of an
     * existing account closes the screen;
     * after a logout, the same device's WeChat signs in at once.
     */
    @Test
    public void weChatLoginBindsPhoneThenLoggedIn() {
        LoginActivity login = openLogin();
        signInWithWeChat(login);
        // A WeChat account with no linked user leads to the bind-phone step.
        Backend.waitFor(() -> "绑定手机".equals(text(login, R.id.tv_title)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_back).getVisibility());
        // The other sign-in options are hidden while binding.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.layout_others).getVisibility());
        // Back returns to phone login, which can be closed again; WeChat then leads to binding again.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_close).getVisibility());
        login.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_close).getVisibility());
        signInWithWeChat(login);
        // The title keeps its text while hidden: wait for the back button that binding shows again.
        Backend.waitFor(() -> login.findViewById(R.id.btn_back).getVisibility() == View.VISIBLE);
        assertEquals("绑定手机", text(login, R.id.tv_title));
        // The WeChat openid is kept even though no user is logged in yet.
        String wxOpenId = LoginManager.Companion.getInstance().getWxOpenId();
        assertTrue(wxOpenId.startsWith("openid_"));
        assertFalse(LoginManager.Companion.getInstance().isLogined());

        // Binding the phone of an existing account logs into that account.
        enterPhoneAndCode(login, "13800000003");
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);
        assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());
        assertLoggedIn("U3");
        // The openid from binding stays the same after login.
        assertEquals(wxOpenId, LoginManager.Companion.getInstance().getWxOpenId());

        // Destroys the first login screen before openLogin opens and stores a new one.
        opened.pause().stop().destroy();
        LoginManager.Companion.getInstance().logout();
        LoginActivity again = openLogin();
        signInWithWeChat(again);
        // After a logout, the bound WeChat account logs in directly, with no bind step.
        Backend.waitFor(again::isFinishing);
        assertLoggedIn("U3");
    }

    /** A new phone: the profile step, with avatar (chooser, crop, upload), nickname, birthday and gender saved. */
    @Test
    public void firstLoginCompletesProfile() {
        // The storage permission and one picture are set up before the chooser lists pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pictures.put(1);
        LoginActivity login = openLogin();
        // A phone with no account leads to the profile step instead of finishing.
        enterPhoneAndCode(login, "13911110006");
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(() -> "完善资料".equals(text(login, R.id.tv_title)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_basic).getVisibility());
        // The birthday starts empty.
        assertEquals("", text(login, R.id.tv_birth));

        login.findViewById(R.id.iv_shot).performClick();
        Backend.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("video_choose") != null);
        View chooser = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("video_choose")).requireView();
        RecyclerView pictures = chooser.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).performClick();
        chooser.findViewById(R.id.btn_ok).performClick();
        // The chosen picture goes to CropImageActivity for a result. The cropper is built and its
        // result handed back to the login screen.
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(login).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
        // The upload is done once the presenter's profile has an avatar key.
        Backend.waitFor(() -> fragment.getPresenter().getBasicBean().getAvatarCosKey() != null);

        ((EditText) login.findViewById(R.id.et_nickname)).setText("  新人小夏 ");
        login.findViewById(R.id.tv_birth).performClick();
        // The birthday wheels are year, month and day, and the field shows them joined with "-".
        pick(login, "birth", "1995", "06", "18");
        assertEquals("1995-06-18", text(login, R.id.tv_birth));
        login.findViewById(R.id.tv_gender).performClick();
        pick(login, "gender", "女");
        // With the profile filled in, the login button saves it and finishes the screen.
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);

        String me = LoginManager.Companion.getInstance().getUserIdCode();
        assertLoggedIn(me);
        UserBasicResponse.UserBasicBean saved = Screens.<UserBasicResponse>await(
                l -> RemoteRepository.getInstance().userBasic(new BaseUserRequest(me), l)).getData();
        // The nickname is saved trimmed: "  新人小夏 " becomes "新人小夏".
        assertEquals("新人小夏", saved.getNickname());
        assertEquals(Arrays.asList("1995", "06", "18"), Arrays.asList(saved.getYear(), saved.getMonth(), saved.getDay()));
        // The gender "女" is saved as sex "2".
        assertEquals("2", saved.getSex());
        // The avatar URL must end with "/files/" plus the uploaded key.
        assertTrue(saved.getAvatar().endsWith("/files/" + saved.getAvatarCosKey()));
    }

    /** With guide images, a first login opens the guide; paging past the third image must not crash. */
    @Test
    public void firstLoginWithGuideImages() {
        String[] images = new String[4];
        for (int i = 0; i < images.length; i++) images[i] = "{host}/files/seed/guide" + i + ".png";
        // Four guide images make the backend answer a first login with the guide.
        BackendServer.setRegisterGuideImages(images);
        try {
            LoginActivity login = openLogin();
            enterPhoneAndCode(login, "13911110007");
            login.findViewById(R.id.btn_login).performClick();
            Backend.waitFor(() -> LoginManager.Companion.getInstance().isLogined());
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = guide.findViewById(R.id.vp_guide);
            // One indicator per image.
            assertEquals(4, ((ViewGroup) guide.findViewById(R.id.ll_indicator)).getChildCount());
            // Moves to pages 1, 2 and 3 without animation, idling after each, which covers paging
            // past the third image.
            for (int i = 1; i < images.length; i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            guide.findViewById(R.id.tv_skip).performClick();
            assertTrue(guide.isFinishing());
            assertLoggedIn(LoginManager.Companion.getInstance().getUserIdCode());
        } finally {
            // In finally, the images are cleared again even if the test fails, so later tests get
            // no guide.
            BackendServer.setRegisterGuideImages();
        }
    }

    /** A logged-in user with no IM account yet: the IM login on the main screen creates it, then signs in. */
    @Test
    public void imLoginCreatesMissingAccount() {
        // Logs in through the repository only; building the main screen then starts the IM login.
        String imUserId = Backend.logIn("13911110008").getImUserId();
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> imUserId.equals(EMClient.getInstance().getCurrentUser()));
    }

    /** Each input check refuses with its message; the privacy link opens the web page. */
    @Test
    public void inputChecksRefuseAndPrivacyLinkOpensPage() {
        LoginActivity login = openLogin();
        EditText phone = login.findViewById(R.id.et_login);
        EditText code = login.findViewById(R.id.et_password);
        View loginButton = login.findViewById(R.id.btn_login);

        // Ten digits: the login button stays disabled, and "get code" puts a wrong-phone error on
        // the field.
        phone.setText("1380000000");
        code.setText("1234");
        assertFalse(loginButton.isEnabled());
        login.findViewById(R.id.btn_get_verify_code).performClick();
        assertEquals("请输入正确的手机号", String.valueOf(phone.getError()));

        phone.setText("13800000002");
        // An eleven-digit phone enables the button again.
        assertTrue(loginButton.isEnabled());
        // Unticking privacy consent disables login; tapping its text ticks it again.
        login.findViewById(R.id.iv_priv).performClick();
        assertFalse(loginButton.isEnabled());
        login.findViewById(R.id.tv_priv).performClick();
        assertTrue(loginButton.isEnabled());

        // A code with a letter is refused before any request is made.
        code.setText("12a4");
        loginButton.performClick();
        assertEquals("请输入正确的验证码", String.valueOf(code.getError()));

        // A code the backend rejects gives a toast. The screen stays open, login stays enabled,
        // and nobody is logged in.
        code.setText("0000");
        loginButton.performClick();
        Backend.waitFor(() -> "登录失败 验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(loginButton.isEnabled());
        assertFalse(LoginManager.Companion.getInstance().isLogined());

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login is refused with a toast before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loginButton.performClick();
        assertEquals("当前无网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // The privacy link needs UrlHelper's address loaded before it can open the web page.
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getPrivacyProtocolUrl() != null);
        login.findViewById(R.id.tv_protocol).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/h5/privacy"));
    }
}
