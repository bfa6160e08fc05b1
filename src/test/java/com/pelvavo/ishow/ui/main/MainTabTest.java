/*
 * Robolectric tests of the main screen's bottom tab bar and of the horizontal slide between the
 * playing video and its author's page. The first test taps tabs, drains the main looper, then
 * checks the pager's page, the bar's background colour and each label's text colour, and checks
 * that tapping My while logged out opens login without moving the page. The second waits for the
 * video feed, registers a Slides subscriber on the default EventBus, taps the first video's
 * avatar, and follows the slide pager to the user page and back. Both tests run against the
 * Backend started in setUp.
 */
package com.pelvavo.ishow.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.play.PlayView;
import com.pelvavo.ishow.ui.user.UserFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Assumes each tab is a ViewGroup whose child at index 1 is the label TextView; any other
     * layout throws ClassCastException here.
     */
    private static int labelColor(ViewGroup tabs, int index) {
        return ((TextView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void tabTapSwitchesPageAndRestylesTheBarAndMyOpensLoginWhileLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager_frag_main);
        BottomTab bar = main.findViewById(R.id.tab_frag_main);
        ViewGroup tabs = main.findViewById(R.id.tabs_layout);

        tabs.getChildAt(BottomTab.TAB_FEEDS).performClick();
        // Runs the work posted to the main looper so the page switch and the bar restyling have
        // happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomTab.TAB_FEEDS, pager.getCurrentItem());
        // The feeds tab turns the whole bar dark, and its own label turns white while the other
        // labels stay gray.
        assertEquals(Color.parseColor("#201F25"), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.WHITE, labelColor(tabs, BottomTab.TAB_FEEDS));
        assertEquals(main.getResources().getColor(R.color.bottom_text_gray), labelColor(tabs, BottomTab.TAB_HOME));

        // No logIn call is made in this test, so the My tab starts LoginActivity instead of
        // switching pages.
        tabs.getChildAt(BottomTab.TAB_MY).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The pager and label colours are unchanged, so a tab that leads to login does not select
        // itself.
        assertEquals(BottomTab.TAB_FEEDS, pager.getCurrentItem());
        assertEquals(Color.WHITE, labelColor(tabs, BottomTab.TAB_FEEDS));
    }

    public static class Slides {
        final List<Integer> seen = new ArrayList<>();

        @Subscribe
        public void onSlide(OnSlideEvent event) {
            seen.add(event.getSlideTo());
        }
    }

    @Test
    public void avatarOfThePlayingVideoSlidesToItsUserPageAndBackReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv_videos);
        Backend.waitFor(() -> feed.getChildCount() > 0);
        Slides slides = new Slides();
        // Registered only after the feed has loaded, so the recorded list holds just the slides
        // caused by the avatar tap and the back press below.
        EventBus.getDefault().register(slides);
        ViewPager slide = main.findViewById(R.id.view_pager_main);
        // Videos that other tests publish move the feed on, so the first video's author varies.
        String author = ((PlayView) feed.getChildAt(0)).getVideoBean().getUserNickname();
        feed.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the slide pager is the user page and page 0 the video.
        assertEquals(1, slide.getCurrentItem());
        // Filters on parent == slide to pick the UserFragment shown inside the slide pager rather
        // than any other UserFragment in the manager; get() throws NoSuchElementException if none
        // is found.
        View userPage = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserFragment && f.requireView().getParent() == slide)
                .findFirst().get().requireView();
        TextView name = userPage.findViewById(R.id.tv_user);
        // The nickname arrives asynchronously, so the test polls until it matches the author read
        // before the tap.
        Backend.waitFor(() -> author.equals(name.getText().toString()));

        // Back on the user page slides back to the video instead of leaving the activity.
        main.onBackPressed();
        assertEquals(0, slide.getCurrentItem());
        // Exactly two events, in this order: the slide to the user, then the slide back to the
        // video.
        assertEquals(Arrays.asList(OnSlideEvent.Companion.getHAS_SLIDE_TO_USER(),
                OnSlideEvent.Companion.getHAS_SLIDE_TO_VIDEO()), slides.seen);
    }
}
