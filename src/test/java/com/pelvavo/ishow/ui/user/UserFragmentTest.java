/*
 * Checks the user page under Robolectric against the test backend: UserFragment in the main
 * screen's tab at index 4, UserFragment beside the feed, and UserActivity for another user. Tests
 * log in, build MainActivity, click the tab, reach the page through myTab, and wait until the
 * header tab row has its two entries, which marks a loaded page. Server state is read back through
 * Fetch, and screen starts are checked through Robolectric's record of started activities. The
 * static helpers myTab and text are shared with the other tests of this package.
 */
package com.pelvavo.ishow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.FollowManager;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.LikeRequest;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.login.LoginEvent;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.list.PlayListActivity;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.splash.SplashActivity;
import com.pelvavo.ishow.ui.user.video.UserVideosView;
import com.pelvavo.ishow.ui.user.works.UserWorksView;
import com.pelvavo.ishow.ui.web.LogoutEvent;
import com.pelvavo.ishow.util.Router;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Before
    public void setUp() {
        // The backend is started before each test logs in.
        Backend.start();
    }

    /** The "my" tab: header, works and likes of the logged-in user (U2), counts as the tabs show them. */
    @Test
    public void myTabShowsMyWorksAndLikes() {
        Backend.logIn("13800000002");
        // V2 is liked before the screen is built, so the likes list has at least one item.
        LikeRequest like = new LikeRequest();
        like.objectIdCode = "V2";
        like.objectType = "1";
        // The answer is not used; Fetch.of is called only so the like is done before the page
        // loads.
        Fetch.of(l -> RemoteRepository.getInstance().like(like, l));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        View page = myTab(main).requireView();
        ViewGroup tab = page.findViewById(R.id.user_tab);
        Backend.waitFor(() -> tab.getChildCount() == 2);
        // The header shows this account's user id after the "ID：" prefix.
        assertEquals("ID：10002", ((TextView) page.findViewById(R.id.tv_user_code)).getText().toString());
        assertEquals("我的视频", text(tab.getChildAt(0), R.id.tv_item_name));
        // On one's own page the follow button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.btn_follow).getVisibility());

        ViewGroup pager = page.findViewById(R.id.view_pager);
        RecyclerView works = ((UserWorksView) pager.getChildAt(0)).findViewById(R.id.recycler_view);
        RecyclerView likes = ((UserVideosView) pager.getChildAt(1)).findViewById(R.id.recycler_view);
        // The counts are read from the tab row and then expected to equal the item counts of the
        // two lists once they load.
        int workNum = Integer.parseInt(text(tab.getChildAt(0), R.id.tv_item_num));
        int likeNum = Integer.parseInt(text(tab.getChildAt(1), R.id.tv_item_num));
        assertTrue(workNum >= 2 && likeNum >= 1);
        Backend.waitFor(() -> works.getAdapter().getItemCount() == workNum && likes.getAdapter().getItemCount() == likeNum);
        // The item counts can be right before any row is laid out, so the click waits for a child.
        Backend.waitFor(() -> works.getChildCount() > 0);
        works.getChildAt(0).findViewById(R.id.iv_work).performClick();
        // Tapping a work starts the play list screen.
        assertEquals(PlayListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The my tab comes back as the user's own page when the system recreates the main screen. */
    @Test
    public void myTabComesBackWhenTheScreenIsRecreated() {
        Backend.logIn("13800000002");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        // Recreation builds a new MainActivity; Screens.idle is run before the restored page is
        // read.
        main.recreate();
        Screens.idle();
        View page = myTab(main.get()).requireView();
        ViewGroup tab = page.findViewById(R.id.user_tab);
        Backend.waitFor(() -> tab.getChildCount() == 2);
        assertEquals("ID：10002", ((TextView) page.findViewById(R.id.tv_user_code)).getText().toString());
        // The settings button shows only when the page belongs to the logged-in user.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_set).getVisibility());
    }

    /** A user's page as Router.goUser opens it (from avatars outside the main screen): follow, then unfollow. */
    @Test
    public void otherUserPageFollowsThenUnfollows() {
        Backend.logIn("13800000003");
        // Any earlier follow of U2 is cancelled, so the page starts in the not-followed state.
        Fetch.of(l -> FollowManager.getInstance().followCancel("U2", l));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // goUser only starts an intent; the page is then built from that intent as UserActivity.
        Router.INSTANCE.goUser(main, "U2");
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        TextView follow = activity.findViewById(R.id.btn_follow);
        // The name arrives from the server, so the other checks wait for it.
        Backend.waitFor(() -> "演员小林".equals(((TextView) activity.findViewById(R.id.tv_user)).getText().toString()));
        assertEquals("关注", follow.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_msg).getVisibility());

        follow.performClick();
        // The label changes as soon as the button is clicked, while the server is only polled
        // afterwards.
        assertEquals("已关注", follow.getText().toString());
        // Polls U2's profile as this user sees it until the follow is recorded.
        Backend.waitFor(() -> Fetch.user("U2").getHasFollowed());
        follow.performClick();
        assertEquals("关注", follow.getText().toString());
        Backend.waitFor(() -> !Fetch.user("U2").getHasFollowed());

        // The back control finishes the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The my tab's own controls (settings, shoot, messages), logout and login, and the hidden environment switch. */
    @Test
    public void myTabControlsAndReactions() {
        Backend.logIn("13800000106");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        View page = myTab(main).requireView();
        ViewGroup tab = page.findViewById(R.id.user_tab);
        // Also waits for the settings url from UrlHelper, so the settings click has a url to put
        // in its intent.
        Backend.waitFor(() -> tab.getChildCount() == 2 && UrlHelper.Companion.getInstance().getUrlBean().getSettingIndexUrl() != null);
        page.findViewById(R.id.btn_set).performClick();
        // The settings screen is started with its url as an extra, ending in the settings path.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/h5/setting"));
        page.findViewById(R.id.iv_shot).performClick();
        assertEquals(ShotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.iv_msg).performClick();
        // The message panel is a fragment of the main activity, not a started screen.
        Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("msg_Frag") != null);

        EventBus.getDefault().post(new LogoutEvent());
        // The logout event is handled at once: the not-logged-in view shows and the tab row is
        // emptied, with no wait.
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_not_login).getVisibility());
        assertEquals(0, tab.getChildCount());
        page.findViewById(R.id.tv_login).performClick();
        // The login link starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new LoginEvent());
        // After a login event the not-logged-in view is made invisible rather than gone, and the
        // tab row reloads.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.view_not_login).getVisibility());
        Backend.waitFor(() -> tab.getChildCount() == 2);

        // Three clicks on the name, then four on the id code, open a confirm dialog; confirming it
        // leaves the production environment.
        for (int i = 0; i < 3; i++) page.findViewById(R.id.tv_user).performClick();
        for (int i = 0; i < 4; i++) page.findViewById(R.id.tv_user_code).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> !EnvSwitchHelper.getInstance().isProdEnv());
        // Switching the environment also logs the user out.
        assertFalse(LoginManager.Companion.getInstance().isLogined());
        // The splash screen is started from the application, not from main, so its intent is read
        // from the application's shadow.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user's avatar in the feed slides to their page beside it; back slides to the video again. */
    @Test
    public void feedAvatarSlidesToTheUserPage() {
        Backend.logIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // FragmentPagerAdapter tags the feed page with index 0 of the main fragment's pager.
        View feed = Screens.tabs(main).findFragmentByTag("android:switcher:" + R.id.view_pager_frag_main + ":0").requireView();
        Backend.waitFor(() -> feed.findViewById(R.id.iv_avatar) != null);
        feed.findViewById(R.id.iv_avatar).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // Tapping the avatar moves the main screen's own pager to page 1, where the user page sits
        // beside the feed.
        assertEquals(1, pager.getCurrentItem());
        UserFragment slide = (UserFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_main + ":1");
        // Waits until the slid-in page has a user and its header shows that user's id as the
        // server gives it.
        Backend.waitFor(() -> slide.getUserIdCode() != null
                && UserFragmentTest.text(slide.requireView(), R.id.tv_user_code).equals("ID：" + Fetch.user(slide.getUserIdCode()).getUserId()));
        slide.requireView().findViewById(R.id.iv_back).performClick();
        // Back returns the main pager to the feed, page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** The page of MainFragment's "my" tab (FragmentPagerAdapter tags its pages by pager id and index). */
    static UserFragment myTab(MainActivity main) {
        // findFragmentByTag gives null when the tab's page has not been created yet.
        return (UserFragment) Screens.tabs(main).findFragmentByTag("android:switcher:" + R.id.view_pager_frag_main + ":4");
    }

    static String text(View parent, int id) {
        // The id must name a TextView under parent; the text is returned as a plain String.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
