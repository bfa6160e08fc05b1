/*
 * Checks a comment's replies in the comment sheet: the inline preview, paging with "more",
 * reporting a reply by long press, and replying through the input dialog. Setup goes through
 * RemoteRepository: one comment on the feed's first video with three replies, which puts it at the
 * top of the sheet. The final checks read the reply count and the reply list back from the
 * backend.
 */
package com.pelvavo.ishow.ui.comment.reply;

import static org.junit.Assert.assertEquals;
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
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.CommentRequest;
import com.pelvavo.ishow.repository.network.request.ReplyListRequest;
import com.pelvavo.ishow.repository.network.request.ReplyRequest;
import com.pelvavo.ishow.repository.network.response.CommentResponse;
import com.pelvavo.ishow.repository.network.response.ReplyListResponse;
import com.pelvavo.ishow.ui.Screens;
import com.pelvavo.ishow.ui.comment.CommentTest;
import com.pelvavo.ishow.ui.play.PlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void repliesPageAndANewReplyShowsAndIsSent() {
        Screens.logInNewUser();
        PlayView view = Screens.openFeed();
        String id = view.getVideoBean().getVideoIdCode();
        CommentRequest comment = new CommentRequest();
        comment.objectIdCode = id;
        comment.objectType = "1";
        comment.content = "开场很自然";
        // The explicit type argument lets the lambda's listener type resolve to CommentResponse,
        // whose data holds the new comment's id.
        String commentId = Screens.<CommentResponse>await(l -> RemoteRepository.getInstance().comment(comment, l)).data.commentIdCode;
        // Three replies, one more than the row shows inline, so "more" has something to load.
        for (int i = 1; i <= 3; i++) {
            ReplyRequest reply = new ReplyRequest();
            reply.commentIdCode = commentId;
            reply.content = "回复" + i;
            // reply is a new local on each pass, which keeps it effectively final for the lambda.
            Screens.await(l -> RemoteRepository.getInstance().reply(reply, l));
        }

        DialogFragment sheet = CommentTest.openComments(view);
        RecyclerView rows = sheet.getView().findViewById(R.id.recycler_view_comments);
        Backend.waitFor(() -> rows.getLayoutManager().findViewByPosition(0) != null);
        View row = rows.getLayoutManager().findViewByPosition(0);
        RecyclerView replies = row.findViewById(R.id.rv_replies);
        // The comment carries its first two replies; "more" pages the rest.
        assertEquals(2, replies.getAdapter().getItemCount());
        row.findViewById(R.id.btn_relies_more).performClick();
        // After "more", the adapter holds all three replies; "回复3" at position 2 shows they run
        // oldest first.
        Backend.waitFor(() -> replies.getAdapter().getItemCount() == 3);
        assertEquals("回复3", text(replies, 2, R.id.txt_reply_content));

        // A long press on a reply reports that reply.
        String replyId = CommentTest.comments(id).get(0).getReplyList().get(0).getCommentReplyIdCode();
        // The report link is built from UrlHelper's report address, so the test waits until that
        // address has loaded.
        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getReportUrl() != null);
        // A long press on the first reply opens the dialog tagged "reportDialog".
        replies.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_reply_content).performLongClick();
        Screens.idle();
        FragmentActivity activity = sheet.getActivity();
        activity.getSupportFragmentManager().findFragmentByTag("reportDialog").getView().findViewById(R.id.tv_report).performClick();
        // The report page's URL must end with object type 7 and the first reply's id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("?objectType=7&objectIdCode=" + replyId));

        // Tapping the comment text opens the input dialog aimed at replying to that comment.
        row.findViewById(R.id.txt_comment_content).performClick();
        Screens.idle();
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("input");
        EditText field = input.getView().findViewById(R.id.et_content);
        // append keeps whatever the field already holds, and the full text is read back as the
        // text that was sent.
        field.append("谢谢");
        String sent = field.getText().toString();
        input.getView().findViewById(R.id.btn_input_send).performClick();
        Screens.idle();
        // The row is fetched again, because the list may have rebound it after the send.
        RecyclerView shown = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_replies);
        // The new reply shows at once at the top, labelled "我:". The backend count is checked only
        // after this.
        assertEquals("我:", text(shown, 0, R.id.txt_reply_user));
        assertEquals(sent, text(shown, 0, R.id.txt_reply_content));
        // Three seeded replies plus the one sent make 4.
        Backend.waitFor(() -> CommentTest.comments(id).get(0).getReplyNum() == 4);
        ReplyListRequest page = new ReplyListRequest();
        page.commentIdCode = commentId;
        page.pageNo = "1";
        ReplyListResponse rest = Screens.await(l -> RemoteRepository.getInstance().replyList(page, l));
        assertEquals(sent, rest.getData().getList().get(1).getContent());
    }

    /**
     * Reads a TextView in a laid-out row; findViewByPosition returns null for a position that is
     * not laid out.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }
}
