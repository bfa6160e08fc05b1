/*
 * Calls the main host's endpoints through the RemoteRepository singleton against BackendServer,
 * covering login by verify code, likes, comments and follows. Each call hands a Result; await()
 * waits for the answer whatever it is, while ok() is used where success is expected and yields the
 * response. Logged-in calls depend on the ticket stored in LoginManager, which Backend.logIn or
 * the test itself stores. The server keeps its state for the whole JVM, so tests reset or uniquely
 * mark what they change before asserting on counts.
 */
package com.pelvavo.ishow.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.request.CommentListRequest;
import com.pelvavo.ishow.repository.network.request.CommentRequest;
import com.pelvavo.ishow.repository.network.request.LikeRequest;
import com.pelvavo.ishow.repository.network.request.UmengTokenRequest;
import com.pelvavo.ishow.repository.network.request.VideoRequest;
import com.pelvavo.ishow.repository.network.request.login.LoginRequest;
import com.pelvavo.ishow.repository.network.request.login.VerifyCodeRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.CommentListResponse;
import com.pelvavo.ishow.repository.network.response.CommentResponse;
import com.pelvavo.ishow.repository.network.response.UserFansResponse;
import com.pelvavo.ishow.repository.network.response.UserFollowResponse;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse;
import com.pelvavo.ishow.repository.network.response.login.LoginResponse;
import com.pelvavo.ishow.repository.network.response.login.VerifyCodeResponse;
import com.pelvavo.ishow.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The main host's endpoints through RemoteRepository, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepositoryTest {
    /**
     * The same shared instance the app uses, so it sends whatever ticket LoginManager holds.
     */
    private final RemoteRepository repo = RemoteRepository.getInstance();

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void loginWithVerifyCodeThenTicketOpensLoginOnlyCalls() {
        // No other test here uses this number, so the login below is its first and isFirstLogin
        // must be true.
        String mobile = "13900000071";
        Result<BaseResponse> noTicket = new Result<>();
        repo.updateUmengToken(new UmengTokenRequest("token1"), noTicket);
        // With no ticket stored, a login-only call answers with code 1000002 instead of success.
        assertEquals(1000002, noTicket.await().code);

        VerifyCodeRequest codeRequest = new VerifyCodeRequest();
        codeRequest.mobile = mobile;
        Result<VerifyCodeResponse> sent = new Result<>();
        repo.getVerifyCode(codeRequest, sent);
        sent.ok();
        // The code the server issued for this mobile, read straight from BackendServer.
        String code = BackendServer.lastVerifyCode(mobile);

        LoginRequest login = new LoginRequest();
        login.mobile = mobile;
        // Picks a code that is sure to differ from the issued one. An issued "0000" gives "1111";
        // anything else, such as "4821", gives "0000".
        login.verifyCode = code.equals("0000") ? "1111" : "0000";
        Result<LoginResponse> refused = new Result<>();
        repo.login(login, refused);
        assertEquals(1000003, refused.await().code);
        // A wrong code is refused with 1000003, and the server's message is kept in msg.
        assertEquals("验证码错误", refused.msg);

        login.verifyCode = code;
        Result<LoginResponse> loggedIn = new Result<>();
        repo.login(login, loggedIn);
        LoginResponse.DataBean data = loggedIn.ok().getData();
        assertTrue(data.isFirstLogin());
        assertTrue(data.getHasMobileBound());
        // Storing the ticket is what makes the same push-token call, refused above, now answer
        // errorCode 0.
        LoginManager.Companion.getInstance().setTicket(data.getTicket());

        Result<BaseResponse> withTicket = new Result<>();
        repo.updateUmengToken(new UmengTokenRequest("token1"), withTicket);
        assertEquals(0, withTicket.ok().getErrorCode());
    }

    @Test
    public void likeAndUnlikeMoveTheCount() {
        LikeRequest like = new LikeRequest();
        like.objectIdCode = "V2";
        like.objectType = "1";
        Result<BaseResponse> loggedOut = new Result<>();
        repo.like(like, loggedOut);
        // A like sent while logged out is refused with the same 1000002 code as other login-only
        // calls.
        assertEquals(1000002, loggedOut.await().code);

        Backend.logIn("13800000002");
        Result<BaseResponse> reset = new Result<>();
        // The server's like state for V2 lasts across tests in this JVM, so it is cancelled first.
        // await() rather than ok() is used because the cancel may be refused when V2 is not liked.
        repo.likeCancel(like, reset);
        reset.await();
        VideoBean before = detail("V2");
        assertFalse(before.getHasLiked());

        Result<BaseResponse> liked = new Result<>();
        repo.like(like, liked);
        liked.ok();
        VideoBean after = detail("V2");
        assertTrue(after.getHasLiked());
        // One like adds exactly one to the count, and cancelling returns it to the starting value.
        assertEquals(before.getLikeNum() + 1, after.getLikeNum());

        Result<BaseResponse> unliked = new Result<>();
        repo.likeCancel(like, unliked);
        unliked.ok();
        VideoBean again = detail("V2");
        assertFalse(again.getHasLiked());
        assertEquals(before.getLikeNum(), again.getLikeNum());
    }

    @Test
    public void commentThenListPagesToTheEnd() {
        Backend.logIn("13800000002");
        CommentRequest comment = new CommentRequest();
        comment.objectIdCode = "V1";
        comment.objectType = "1";
        String id = null;
        // Eleven comments is one more than the full page of 10 the paging loop checks for, so the
        // list spans at least two pages. id keeps the last comment's id.
        for (int n = 0; n < 11; n++) {
            comment.content = "演得真好 " + n;
            Result<CommentResponse> sent = new Result<>();
            repo.comment(comment, sent);
            id = sent.ok().data.commentIdCode;
        }

        CommentListRequest request = new CommentListRequest();
        request.setObjectIdCode("V1");
        request.setObjectType("1");
        List<CommentListResponse.DataBean.CommentBean> all = new ArrayList<>();
        CommentListResponse.DataBean page;
        do {
            // The page number goes up before each request, so each page after the default is asked
            // for once, until a page reports no more.
            request.setPageNo(request.getPageNo() + 1);
            Result<CommentListResponse> listed = new Result<>();
            repo.commentList(request, listed);
            page = listed.ok().getData();
            // Every page except the last must be full; the last may hold fewer.
            if (page.isHasMore()) assertEquals(10, page.getList().size());
            all.addAll(page.getList());
        } while (page.isHasMore());
        assertTrue(request.getPageNo() >= 2);
        // The gathered total must equal the count the last page reports. The id set below must be
        // as large as the list, so no comment appears on two pages.
        assertEquals(Integer.parseInt(page.getCommentNum()), all.size());
        HashSet<String> ids = new HashSet<>();
        for (CommentListResponse.DataBean.CommentBean c : all) ids.add(c.getCommentIdCode());
        assertEquals(all.size(), ids.size());
        // The list is newest first, so its first entry is the last comment posted, number 10.
        CommentListResponse.DataBean.CommentBean newest = all.get(0);
        assertEquals(id, newest.getCommentIdCode());
        assertEquals("演得真好 10", newest.getContent());
        assertEquals("演员小林", newest.getUserNickname());
        // The video detail's comment count agrees with the number of listed comments.
        assertEquals(all.size(), detail("V1").getCommentNum());
    }

    @Test
    public void followThenFansList() {
        Backend.logIn("13800000002");
        Result<BaseResponse> followed = new Result<>();
        // Follows U3 as the logged-in U2 through FollowManager, not RemoteRepository directly.
        FollowManager.getInstance().follow("U3", followed);
        followed.ok();

        UserFansResponse.DataBean.UserFansBean fan = null;
        // Keeps the entry for U2 among U3's fans, so the assertion below checks its nickname.
        for (UserFansResponse.DataBean.UserFansBean f : fans("U3")) if ("U2".equals(f.getUserIdCode())) fan = f;
        assertEquals("演员小林", fan.getNickname());
        Result<UserFollowResponse> following = new Result<>();
        repo.userFollow(new BaseUserRequest("U2", "1"), following);
        boolean found = false;
        for (UserFollowResponse.DataBean.UserFollowBean f : following.ok().getData().getList()) {
            // U3 must be in U2's following list with hasFollowed true.
            found |= "U3".equals(f.getUserIdCode()) && f.isHasFollowed();
        }
        assertTrue(found);

        Result<BaseResponse> cancelled = new Result<>();
        FollowManager.getInstance().followCancel("U3", cancelled);
        cancelled.ok();
        // After the cancel, no fan of U3 may be U2.
        for (UserFansResponse.DataBean.UserFansBean f : fans("U3")) assertFalse("U2".equals(f.getUserIdCode()));
    }

    private VideoBean detail(String videoIdCode) {
        // Fetches a video's detail and expects success, so the like and comment counts can be
        // compared before and after.
        Result<VideoDetailResponse> result = new Result<>();
        repo.videoDetail(new VideoRequest(videoIdCode), result);
        return result.ok().getData();
    }

    private List<UserFansResponse.DataBean.UserFansBean> fans(String userIdCode) {
        Result<UserFansResponse> result = new Result<>();
        // Lists the fans of the given user and expects success.
        repo.userFans(new BaseUserRequest(userIdCode, "1"), result);
        return result.ok().getData().getList();
    }
}
