package com.pelvavo.ishow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.FollowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansFollowsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** U1's fans (U2 and U3 follow U1 in the seed) with a follow toggle per row; U3's follows (page opened by
     * its deep link). */
    @Test
    public void fansAndFollowsLists() {
        Backend.logIn("13800000003");
        // Cancelling the follow of U2 first means the toggle starts at the unfollowed label.
        Fetch.of(l -> FollowManager.getInstance().followCancel("U2", l));
        UserActivity u1 = open("U1");
        // A fan count other than "0" shows the profile has loaded, so the fans entry can be
        // tapped.
        Backend.waitFor(() -> !"0".equals(UserFragmentTest.text(u1.getWindow().getDecorView(), R.id.tv_fans_num)));
        u1.findViewById(R.id.tv_fans).performClick();
        RecyclerView fans = list(u1, "user_fans", R.id.user_fans_view);
        Backend.waitFor(() -> fans.getAdapter().getItemCount() >= 2);
        View row = row(fans, "演员小林");
        assertEquals("关注", UserFragmentTest.text(row, R.id.txt_follow));
        row.findViewById(R.id.txt_follow).performClick();
        // The label flips as soon as the row is clicked, before the server answers. Fetch.user
        // then confirms the follow, and a second click undoes it.
        assertEquals("已关注", UserFragmentTest.text(row, R.id.txt_follow));
        Backend.waitFor(() -> Fetch.user("U2").getHasFollowed());
        row.findViewById(R.id.txt_follow).performClick();
        Backend.waitFor(() -> !Fetch.user("U2").getHasFollowed());
        row.performClick();
        // Tapping the row opens that user's page with its id in the userIdCode extra.
        Intent next = shadowOf(u1).getNextStartedActivity();
        assertEquals("U2", next.getStringExtra("userIdCode"));

        // The page is opened by the deep link, which carries the id in its userIdCode query
        // parameter rather than in an extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ishow://openusercenter?userIdCode=U3"));
        UserActivity u3 = Robolectric.buildActivity(UserActivity.class, link).setup().get();
        Backend.waitFor(() -> !"0".equals(UserFragmentTest.text(u3.getWindow().getDecorView(), R.id.tv_follow_num)));
        u3.findViewById(R.id.tv_follow_num).performClick();
        RecyclerView follows = list(u3, "user_follow", R.id.user_follow_view);
        Backend.waitFor(() -> follows.getAdapter().getItemCount() >= 1);
        assertEquals("已关注", UserFragmentTest.text(row(follows, "导演老周"), R.id.txt_follow));
    }

    static UserActivity open(String userIdCode) {
        Intent intent = new Intent().putExtra("userIdCode", userIdCode);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    static RecyclerView list(UserActivity activity, String tag, int viewId) {
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Every list dialog wraps a view with a recycler_view inside, so the inner list is looked
        // up under the given view id.
        return dialog.requireView().findViewById(viewId).findViewById(R.id.recycler_view);
    }

    static View row(RecyclerView list, String name) {
        // Only rows currently laid out are searched, not adapter items off screen, and an
        // AssertionError is thrown when none shows the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(UserFragmentTest.text(list.getChildAt(i), R.id.txt_user))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
