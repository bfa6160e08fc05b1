/*
 * Checks that the my-crews list pages. A user's eleven crews are added through the repository
 * before the screen opens, and every one of them must appear once the second page has loaded.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCrewFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Eleven crews: the first one made is listed last, on the second page, which scrolling down loads. */
    @Test
    public void crewsPastTheFirstPageShowAfterScrolling() {
        Backend.logIn("13800000117");
        Crew.addCrew("最早的剧组");
        for (int n = 0; n < 10; n++) {
            Crew.addCrew("剧组" + n);
        }
        RecyclerView rows = Crew.openMyCrews(Crew.openMain()).findViewById(R.id.rv_my_crews);
        // waitForRow lays out each adapter position in turn, so the oldest crew appears only after
        // page two arrives. The total of 11 expects both pages appended and nothing else listed
        // for this user.
        Crew.waitForRow(rows, "最早的剧组");
        assertEquals(11, rows.getAdapter().getItemCount());
    }
}
