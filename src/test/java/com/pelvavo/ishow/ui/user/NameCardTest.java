/*
 * Drives the name-card editing screens under Robolectric against the test backend, then reads the
 * server's copy through repository calls to check that what was typed or picked arrived. Each test
 * logs in, opens the main screen's tab at index 4 through myTab, and builds each following screen
 * with next from the intent the previous screen started. Backend.waitFor is used wherever a screen
 * or the server fills in data from a network answer. pick and keeps act on whatever activity is
 * passed in, so that activity must already be set up; card and Fetch.user read the server-side
 * card and profile.
 */
package com.pelvavo.ishow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.UserCardResponse;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.user.namecard.ProfileActivity;
import com.pelvavo.ishow.ui.user.namecard.basic.BasicEditActivity;
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameCardTest {

    @Before
    public void setUp() {
        // Runs before every test, so the backend is up before any test logs in or builds a screen.
        Backend.start();
    }

    /** My tab -> profile -> name card -> basic info: the nickname by its editor, height and area by their pickers. */
    @Test
    public void editedFieldsReachTheServer() {
        // The id code of the logged-in account is kept so the same user's profile and card can be
        // read back from the server at the end.
        String me = Backend.logIn("13800000101").getUserIdCode();
        // myTab returns after clicking the personal profile entry, so the next started intent on
        // main is the one that opens ProfileActivity.
        MainActivity main = myTab();
        ProfileActivity profile = next(main, ProfileActivity.class).setup().get();
        View card = profile.findViewById(R.id.name_card_view);
        // The card fills from a server answer, and its basic-info edit control is clicked only
        // once it has become visible.
        Backend.waitFor(() -> card.findViewById(R.id.tv_basic_edit).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.tv_basic_edit).performClick();
        // The controller is kept, not just the activity, because the screen is later paused and
        // stopped through it.
        ActivityController<BasicEditActivity> basic = next(profile, BasicEditActivity.class).setup();

        basic.get().findViewById(R.id.tv_nickname).performClick();
        ItemEditActivity item = next(basic.get(), ItemEditActivity.class).setup().get();
        ((EditText) item.findViewById(R.id.et_desc)).setText("新名字_1");
        // Confirming is expected to close the editor at once, so both display checks below run
        // right after the click, with no wait.
        item.findViewById(R.id.btn_ok).performClick();
        assertTrue(item.isFinishing());
        assertEquals("新名字_1", UserFragmentTest.text(basic.get().getWindow().getDecorView(), R.id.tv_nickname));
        // The new nickname must show in the my tab's header as well as on the basic-info screen,
        // which means it is passed on outside the editor.
        assertEquals("新名字_1", UserFragmentTest.text(UserFragmentTest.myTab(main).requireView(), R.id.tv_user));
        // The server copy is updated by a request, so the profile is polled until its nickname
        // matches.
        Backend.waitFor(() -> "新名字_1".equals(Fetch.user(me).getNickname()));

        basic.get().findViewById(R.id.tv_height).performClick();
        // Opens the height dialog tagged "height" and chooses the entry whose displayed text is
        // "175".
        pick(basic.get(), "height", "175");
        assertEquals("175", UserFragmentTest.text(basic.get().getWindow().getDecorView(), R.id.tv_height));
        basic.get().findViewById(R.id.tv_location).performClick();
        pick(basic.get(), "location", "天津市");
        // Height and area are checked on the server only after the basic screen is paused and
        // stopped.
        basic.pause().stop();
        // The profile and the card are sent as two requests at once.
        Backend.waitFor(() -> card(me).getHeight() == 175 && "120000".equals(Fetch.user(me).getAreaId()));
        // The area is matched by its id in the wait above, and its stored name is checked only
        // afterwards.
        assertEquals("天津市", Fetch.user(me).getAreaName());
        // The profile screen's card shows the new height inside its formatted label, not as the
        // bare number.
        assertEquals("身高：    175 cm", UserFragmentTest.text(card, R.id.tv_height));
    }

    /** The item editor's rules: nickname characters, and the length each field keeps. */
    @Test
    public void itemEditorRefusesBadInput() {
        // A separate login from the first test, with its id code kept for reading the profile
        // back.
        String me = Backend.logIn("13800000102").getUserIdCode();
        ProfileActivity profile = next(myTab(), ProfileActivity.class).setup().get();
        View card = profile.findViewById(R.id.name_card_view);
        Backend.waitFor(() -> card.findViewById(R.id.tv_basic_edit).getVisibility() == View.VISIBLE);
        // The nickname before any edit is read, so the end of the test can show that refused input
        // never changed the server's copy.
        String name = Fetch.user(me).getNickname();

        card.findViewById(R.id.tv_basic_edit).performClick();
        BasicEditActivity basic = next(profile, BasicEditActivity.class).setup().get();
        basic.findViewById(R.id.tv_nickname).performClick();
        ItemEditActivity nickname = next(basic, ItemEditActivity.class).setup().get();
        EditText et = nickname.findViewById(R.id.et_desc);
        // Three refused cases: a space, a punctuation mark, and empty text; each one keeps the
        // editor open and shows the same toast.
        for (String bad : new String[]{"a b", "小林!", ""}) {
            et.setText(bad);
            nickname.findViewById(R.id.btn_ok).performClick();
            assertFalse(bad, nickname.isFinishing());
            assertEquals("请输入中文、字母或数字", ShadowToast.getTextOfLatestToast());
        }
        // The field keeps only 12 characters as it is set: 14 letters become "abcdefghijkl", and
        // the counter reads 12.
        et.setText("abcdefghijklmn");
        assertEquals("abcdefghijkl", et.getText().toString());
        assertEquals("12", UserFragmentTest.text(nickname.getWindow().getDecorView(), R.id.tv_count_input));
        // Nothing was confirmed, so the server still holds the nickname read at the start.
        assertEquals(name, Fetch.user(me).getNickname());

        // Signature and job keep 100 characters and the two profile sections keep 500; keeps
        // always offers 600, so each limit shows as the returned length.
        assertEquals(100, keeps(basic, R.id.tv_sign));
        assertEquals(100, keeps(basic, R.id.tv_job));
        assertEquals(500, keeps(profile, R.id.tv_act_experience_edit));
        assertEquals(500, keeps(profile, R.id.tv_achievement_edit));
    }

    /** Opens the field's editor from its screen and gives the length of an over-long text it keeps. */
    private static int keeps(Activity from, int fieldId) {
        // Clicks the field on from, then builds the editor from the intent that click started;
        // from must be a set-up screen whose field opens ItemEditActivity.
        from.findViewById(fieldId).performClick();
        ItemEditActivity item = next(from, ItemEditActivity.class).setup().get();
        EditText et = item.findViewById(R.id.et_desc);
        // A new char[600] holds 600 '\0' characters, and replace turns them into 600 copies of one
        // character; the returned length is what the field's filter let through, e.g. 100 for
        // tv_sign.
        et.setText(new String(new char[600]).replace('\0', '字'));
        return et.getText().length();
    }

    static MainActivity myTab() {
        // Index 4 of the tabs layout is the tab that UserFragmentTest.myTab finds by its pager
        // tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
        View page = UserFragmentTest.myTab(main).requireView();
        // Waits until the user's basic data is loaded and the header tab row has both entries, so
        // the profile entry is clicked on a filled page.
        Backend.waitFor(() -> UserFragment.Companion.getBasicBean() != null
                && ((ViewGroup) page.findViewById(R.id.user_tab)).getChildCount() == 2);
        page.findViewById(R.id.tv_personal_profile).performClick();
        return main;
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Builds the activity from the last intent that from started, without creating it; callers
        // call setup. getNextStartedActivity takes that intent off Robolectric's list, so each
        // started screen can be built only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity());
    }

    /** Turns the wheel of the picker dialog with this tag to the value and confirms. */
    static void pick(FragmentActivity activity, String tag, String value) {
        // The picker is a dialog fragment that is shown after the click, so it is looked up by tag
        // only once it exists.
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ViewGroup root = (ViewGroup) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        // The wheel is the first child of the root's first child, and the confirm button is the
        // root's second child; the test depends on that layout order.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // indexOf maps the displayed text to the wheel's position, so value must be one of the
        // picker's displayed values.
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        root.getChildAt(1).performClick();
    }

    static UserCardResponse.UserCardBean card(String userIdCode) {
        // Reads the card as the server holds it, the same way Fetch.user reads the profile.
        UserCardResponse r = Fetch.of(l -> RemoteRepository.getInstance().userCard(new BaseUserRequest(userIdCode), l));
        return r.getData();
    }
}
