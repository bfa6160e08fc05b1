/*
 * Checks the crew status dialog. A draft crew's row opens it, each status choice changes the
 * description shown, and OK sends the last choice, which relabels the row and is saved as status
 * 3.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrewStatusFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static String desc(View dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString();
    }

    @Test
    public void chosenStatusIsSentAndRelabelsTheRow() {
        Backend.logIn("13800000002");
        String name = "状态剧组" + System.nanoTime();
        // addCrew makes a draft, which is why the row starts labelled 草稿.
        Crew.addCrew(name);
        MainActivity main = Crew.openMain();
        RecyclerView rows = Crew.openMyCrews(main).findViewById(R.id.rv_my_crews);
        View row = Crew.waitForRow(rows, name);
        assertEquals("草稿", ((TextView) row.findViewById(R.id.tv_crew_status)).getText().toString());

        row.findViewById(R.id.tv_status_switch).performClick();
        View dialog = Crew.shown(main, "crew_status");
        assertTrue(desc(dialog).contains("草稿表示"));
        // Choices only change the description; nothing is sent before OK, so only the last choice,
        // end, counts.
        dialog.findViewById(R.id.tv_publish).performClick();
        assertTrue(desc(dialog).contains("选择上线"));
        dialog.findViewById(R.id.tv_draft).performClick();
        assertTrue(desc(dialog).contains("草稿表示"));
        dialog.findViewById(R.id.iv_end).performClick();
        assertTrue(desc(dialog).contains("完结状态"));
        dialog.findViewById(R.id.tv_ok).performClick();

        Backend.waitFor(() -> Crew.gone(main, "crew_status"));
        // The row is looked up again on each poll, because the list may rebind it when the status
        // changes.
        Backend.waitFor(() -> "完结".equals(((TextView) Crew.row(rows, name).findViewById(R.id.tv_crew_status)).getText().toString()));
        // The label 完结 on screen corresponds to status 3 in the repository's crew list.
        assertEquals(Integer.valueOf(3), Crew.myCrew(name).getStatus());
    }
}
