/*
 * Checks the start-tab choice. With the backend's value cleared to "not set", a new main screen
 * shows the "PrefTab" fragment while the local preference reads as recommend. Choosing the
 * announce option stores the film-crew tab locally at once, and later on the backend, and the
 * fragment closes. When the backend already holds a choice, a new main screen copies it into the
 * local preference and shows no fragment. backendTab and setBackendTab read and write the backend
 * value through RemoteRepository.
 */
package com.pelvavo.ishow.ui.setting;

import com.pelvavo.ishow.repository.manager.Result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.EmptyRequest;
import com.pelvavo.ishow.repository.network.request.SettingTabRequest;
import com.pelvavo.ishow.repository.network.response.UserCenterPrefResp;
import com.pelvavo.ishow.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PrefTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The start tab kept on the backend for the logged-in user. */
    private static Integer backendTab() {
        // Result serves as the listener; ok() waits for the reply and throws an AssertionError
        // when no data came back.
        Result<UserCenterPrefResp> got = new Result<>();
        RemoteRepository.getInstance().getUserPref(new EmptyRequest(), got);
        return got.ok().getData().getDefaultIndexTagType();
    }

    private static void setBackendTab(int tab) {
        // No listener is passed, so the reply is not observed; the next line polls the backend
        // until it reports the new value.
        RemoteRepository.getInstance().updateTabIndex(new SettingTabRequest(tab), null);
        Backend.waitFor(() -> backendTab() == tab);
    }

    @Test
    public void startAsksForPreferredTabOnceAndKeepsTheChoice() {
        Backend.logIn("13800000003");
        // Starting from "not set" is what makes the main screen ask for a tab.
        setBackendTab(PrefTabUtil.Companion.getTAB_INDEX_NOT_SET());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PrefTab") != null);
        // Before any choice is made, the local preference already reads as recommend.
        assertEquals(PrefTabUtil.Companion.getTAB_INDEX_RECOMMEND(), PrefTabUtil.Companion.getPrefTabLocal());
        main.getSupportFragmentManager().findFragmentByTag("PrefTab").requireView().findViewById(R.id.layout_choose_announce).performClick();
        // The local value changes at once after the click, while the backend save and the
        // fragment's removal are waited for together below.
        assertEquals(PrefTabUtil.Companion.getTAB_INDEX_FILM_CREW(), PrefTabUtil.Companion.getPrefTabLocal());
        Backend.waitFor(() -> backendTab() == PrefTabUtil.Companion.getTAB_INDEX_FILM_CREW()
                && main.getSupportFragmentManager().findFragmentByTag("PrefTab") == null);

        // With a choice already on the backend, the second start must take it without asking.
        setBackendTab(PrefTabUtil.Companion.getTAB_INDEX_RECOMMEND());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The local preference is only updated after the backend reply, so it is polled instead of
        // asserted straight away.
        Backend.waitFor(() -> PrefTabUtil.Companion.getPrefTabLocal() == PrefTabUtil.Companion.getTAB_INDEX_RECOMMEND());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PrefTab"));
    }
}
