/*
 * Robolectric test of the actor centre tab: it opens the tab at index 3, waits for the actor list
 * to fill, and finds a named actor with FeedsTest.row. It then checks the actor's height label,
 * that tapping the row starts UserActivity with that actor's userIdCode, and that scrolling to the
 * last row loads more actors.
 */
package com.pelvavo.ishow.ui.main.actor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.feeds.FeedsTest;
import com.pelvavo.ishow.ui.main.message.MessageTest;
import com.pelvavo.ishow.ui.user.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActorCenterTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void actorCentreListsPagesAndOpensAnActor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(3).performClick();
        RecyclerView list = main.findViewById(R.id.rv_actor);
        // More than two items means a page from the backend has arrived, not just a few fixed
        // rows.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 2);

        // The null check skips rows that have no name view, so MessageTest.text is only called on
        // actor rows.
        View actor = FeedsTest.row(list, r -> r.findViewById(R.id.tv_user_name) != null
                && "演员小林".equals(MessageTest.text(r, R.id.tv_user_name)));
        assertEquals("身高： 168", MessageTest.text(actor, R.id.tv_user_height));
        actor.performClick();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("U2", user.getStringExtra("userIdCode"));

        // Reaching the end of the list asks for more recommended actors.
        int shown = list.getAdapter().getItemCount();
        list.scrollToPosition(shown - 1);
        // 50 ms of main-looper time lets the scroll lay out rows and any listener that reacts to
        // the list's end run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // shown is captured before the scroll, so growth past it proves a new page was appended.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > shown);
    }
}
