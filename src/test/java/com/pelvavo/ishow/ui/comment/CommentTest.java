/*
 * Drives the comment sheet of the home feed's first video through the UI and checks the results
 * both on screen and through RemoteRepository. openComments opens the sheet and waits for its
 * first page. send opens the input dialog from the sheet, types and sends. comments reads page 1
 * of a video's comments from the backend. ReplyTest reuses openComments and comments.
 */
package com.pelvavo.ishow.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.CommentListRequest;
import com.pelvavo.ishow.repository.network.response.CommentListResponse;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.login.LoginActivity;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.play.PlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() {
        // Each test needs the backend running before the feed or the repository is used.
        Backend.start();
    }

    @Test
    public void commentAppearsAtTheTopAndOnTheBackend() {
        // Logging in before the feed opens makes the sheet act as that user, so the input opens
        // instead of the login screen.
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        String id = view.getVideoBean().getVideoIdCode();
        // The count is read from the feed's bean before sending, so both counters below must show
        // exactly one more.
        int before = view.getVideoBean().getCommentNum();
        DialogFragment sheet = openComments(view);

        // The nanoTime suffix makes the text unique, so finding it in the top row proves this
        // comment arrived.
        String text = "演得真好 " + System.nanoTime();
        send(sheet, text);
        RecyclerView rows = sheet.getView().findViewById(R.id.recycler_view_comments);
        // The new comment must appear at position 0, above any comments the first page loaded.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getLayoutManager().findViewByPosition(0) != null
                && text.equals(((TextView) rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_comment_content)).getText().toString()));
        // The sheet title is the count followed by "条评论": with 5 comments before, it reads "6条评论".
        // The play view's own counter must follow too.
        assertEquals((before + 1) + "条评论", ((TextView) sheet.getView().findViewById(R.id.txt_comment_title)).getText().toString());
        assertEquals("" + (before + 1), ((TextView) view.findViewById(R.id.tv_comment)).getText().toString());
        // Page 1 from the backend has the newest comment first.
        assertEquals(text, comments(id).get(0).getContent());
    }

    @Test
    public void emptyCommentIsRefused() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        String id = view.getVideoBean().getVideoIdCode();
        // The backend count taken before sending is the baseline that must not change.
        int before = comments(id).size();
        DialogFragment sheet = openComments(view);
        send(sheet, "");
        // The empty text is refused with the "content cannot be empty" toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The input dialog stays open after the refusal, so the user can type again.
        assertTrue(sheet.getActivity().getSupportFragmentManager().findFragmentByTag("input").isAdded());
        assertEquals(before, comments(id).size());
    }

    @Test
    public void commentWhileLoggedOutOpensLogin() {
        // No login here, so tapping the input row must open LoginActivity instead of the input
        // dialog.
        PlayView view = Screens.openFeed();
        DialogFragment sheet = openComments(view);
        sheet.getView().findViewById(R.id.layout_input).performClick();
        Screens.idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(sheet.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // No input dialog may be added while logged out.
        assertNull(sheet.getActivity().getSupportFragmentManager().findFragmentByTag("input"));
    }

    @Test
    public void sheetAndInputComeBackWhenTheScreenIsRecreated() {
        Screens.logInNewUser();
        // newProcess and buildActivity are used here instead of Screens.openFeed, so the test
        // keeps the ActivityController that recreate needs.
        Screens.newProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PlayView view = Screens.firstVideo(main.get());
        String id = view.getVideoBean().getVideoIdCode();
        // Opens both the sheet and its input dialog before the screen is recreated.
        openComments(view).getView().findViewById(R.id.layout_input).performClick();
        Screens.idle();
        // After recreate, main.get() is the new activity, and the FragmentManager restores the
        // sheet and input under their tags.
        main.recreate();
        Screens.idle();

        // Both fragments are looked up again, because the old instances belonged to the destroyed
        // activity.
        DialogFragment sheet = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("comment_frag");
        DialogFragment input = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("input");
        String text = "重建之后 " + System.nanoTime();
        ((EditText) input.getView().findViewById(R.id.et_content)).setText(text);
        input.getView().findViewById(R.id.btn_input_send).performClick();
        RecyclerView rows = sheet.getView().findViewById(R.id.recycler_view_comments);
        // A send from the restored input must update the restored sheet's rows, not the rows of
        // the old sheet.
        Backend.waitFor(() -> rows.getLayoutManager().findViewByPosition(0) != null
                && text.equals(((TextView) rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_comment_content)).getText().toString()));
        assertEquals(text, comments(id).get(0).getContent());
    }

    /**
     * Taps the comment button and returns the sheet tagged "comment_frag" once its first page has
     * loaded.
     */
    public static DialogFragment openComments(PlayView view) {
        view.findViewById(R.id.btn_comment).performClick();
        Screens.idle();
        FragmentActivity activity = (FragmentActivity) view.getContext();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("comment_frag");
        // The first page replaces the rows when it arrives, so a comment is written only after it.
        RecyclerView rows = sheet.getView().findViewById(R.id.recycler_view_comments);
        // Loading is done when rows exist or the no-data view shows; a video with no comments
        // never gets rows.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() > 0
                || sheet.getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        return sheet;
    }

    static void send(DialogFragment sheet, String text) {
        sheet.getView().findViewById(R.id.layout_input).performClick();
        Screens.idle();
        // The input dialog is added to the activity's fragment manager, not to the sheet's child
        // manager.
        DialogFragment input = (DialogFragment) sheet.getActivity().getSupportFragmentManager().findFragmentByTag("input");
        EditText field = input.getView().findViewById(R.id.et_content);
        field.setText(text);
        input.getView().findViewById(R.id.btn_input_send).performClick();
        Screens.idle();
    }

    /**
     * Reads only page 1; Screens.await fails the test on an error reply.
     */
    public static java.util.List<CommentListResponse.DataBean.CommentBean> comments(String videoIdCode) {
        CommentListRequest request = new CommentListRequest();
        request.setObjectIdCode(videoIdCode);
        // Object type "1" is the type these tests use for a video's comments; ReplyTest uses the
        // same value.
        request.setObjectType("1");
        request.setPageNo(1);
        CommentListResponse result = Screens.await(l -> RemoteRepository.getInstance().commentList(request, l));
        return result.getData().getList();
    }
}
