/*
 * Wraps one Retrofit instance in a lazily created singleton and offers one asynchronous method per
 * backend call, each taking a request object and a RequestListener. The Retrofit instance sits on
 * an OkHttpClient with HeaderInterceptor and EncryptInterceptor added. Each method gets a service
 * proxy, enqueues the call, and passes the outcome to the listener. A reply that passes isSuccess
 * goes to onSuccess; other replies and transport errors go to onFailure, mostly through the shared
 * success and fail helpers. Some calls are kept in fields so a matching stop method can cancel the
 * latest one, and several failure callbacks return early when the call was cancelled.
 */
package com.pelvavo.ishow.repository.manager;

import android.util.Log;

import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.baselibrary.ImMessageEvent;
import com.pelvavo.ishow.repository.network.EncryptInterceptor;
import com.pelvavo.ishow.repository.network.HeaderInterceptor;
import com.pelvavo.ishow.repository.network.request.ActiveUserRequest;
import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.request.BasePageRequest;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.request.CommentListRequest;
import com.pelvavo.ishow.repository.network.request.CommentRequest;
import com.pelvavo.ishow.repository.network.request.DynamicRequest;
import com.pelvavo.ishow.repository.network.request.EmptyRequest;
import com.pelvavo.ishow.repository.network.request.FeedsOfFollowedRequest;
import com.pelvavo.ishow.repository.network.request.FollowRequest;
import com.pelvavo.ishow.repository.network.request.LikeRequest;
import com.pelvavo.ishow.repository.network.request.MessagePrimaryRequest;
import com.pelvavo.ishow.repository.network.request.MessageTypesRequest;
import com.pelvavo.ishow.repository.network.request.MusicDetailRequest;
import com.pelvavo.ishow.repository.network.request.MusicListRequest;
import com.pelvavo.ishow.repository.network.request.PublishRequest;
import com.pelvavo.ishow.repository.network.request.ReplyListRequest;
import com.pelvavo.ishow.repository.network.request.ReplyRequest;
import com.pelvavo.ishow.repository.network.request.ReportVideoPlayRequest;
import com.pelvavo.ishow.repository.network.request.SettingTabRequest;
import com.pelvavo.ishow.repository.network.request.UmengTokenRequest;
import com.pelvavo.ishow.repository.network.request.VideoRequest;
import com.pelvavo.ishow.repository.network.request.WorkVideoRequest;
import com.pelvavo.ishow.repository.network.request.login.LoginRequest;
import com.pelvavo.ishow.repository.network.request.login.LoginWxRequest;
import com.pelvavo.ishow.repository.network.request.login.VerifyCodeRequest;
import com.pelvavo.ishow.repository.network.request.login.WxBindMobileRequest;
import com.pelvavo.ishow.repository.network.response.ActiveUserResponse;
import com.pelvavo.ishow.repository.network.response.ArtistsResponse;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.CommentListResponse;
import com.pelvavo.ishow.repository.network.response.CommentResponse;
import com.pelvavo.ishow.repository.network.response.DirectorListResponse;
import com.pelvavo.ishow.repository.network.response.DynamicResponse;
import com.pelvavo.ishow.repository.network.response.FeedsOfFollowedResponse;
import com.pelvavo.ishow.repository.network.response.H5UrlResponse;
import com.pelvavo.ishow.repository.network.response.LikeResponse;
import com.pelvavo.ishow.repository.network.response.MessageResponse;
import com.pelvavo.ishow.repository.network.response.MusicDetailResponse;
import com.pelvavo.ishow.repository.network.response.MusicListResponse;
import com.pelvavo.ishow.repository.network.response.PublishResponse;
import com.pelvavo.ishow.repository.network.response.ReplyListResponse;
import com.pelvavo.ishow.repository.network.response.ReplyResponse;
import com.pelvavo.ishow.repository.network.response.SignResponse;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;
import com.pelvavo.ishow.repository.network.response.UserCardResponse;
import com.pelvavo.ishow.repository.network.response.UserCenterPrefResp;
import com.pelvavo.ishow.repository.network.response.UserFansResponse;
import com.pelvavo.ishow.repository.network.response.UserFollowResponse;
import com.pelvavo.ishow.repository.network.response.UserMusicResponse;
import com.pelvavo.ishow.repository.network.response.UserNewsResponse;
import com.pelvavo.ishow.repository.network.response.UserVideosResponse;
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse;
import com.pelvavo.ishow.repository.network.response.login.LoginResponse;
import com.pelvavo.ishow.repository.network.response.login.VerifyCodeResponse;
import com.pelvavo.ishow.repository.network.service.CollectService;
import com.pelvavo.ishow.repository.network.service.CommentService;
import com.pelvavo.ishow.repository.network.service.DataCollectService;
import com.pelvavo.ishow.repository.network.service.DirectorService;
import com.pelvavo.ishow.repository.network.service.DynamicService;
import com.pelvavo.ishow.repository.network.service.FeedsService;
import com.pelvavo.ishow.repository.network.service.H5UrlService;
import com.pelvavo.ishow.repository.network.service.ImService;
import com.pelvavo.ishow.repository.network.service.LikeService;
import com.pelvavo.ishow.repository.network.service.LoginService;
import com.pelvavo.ishow.repository.network.service.MessageService;
import com.pelvavo.ishow.repository.network.service.MusicService;
import com.pelvavo.ishow.repository.network.service.PublishService;
import com.pelvavo.ishow.repository.network.service.ReplyService;
import com.pelvavo.ishow.repository.network.service.SettingService;
import com.pelvavo.ishow.repository.network.service.SignService;
import com.pelvavo.ishow.repository.network.service.UserSpaceService;
import com.pelvavo.ishow.repository.network.service.UserVideoBaseService;
import com.pelvavo.ishow.repository.network.service.VideoService;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Instance state is the shared Retrofit, a set of lazily created service proxies, and the latest
 * Call of each request kind that is kept. Starting a new request of a kind overwrites its stored
 * Call, so a stop method can only cancel the most recent one; an earlier request keeps running and
 * still calls its own listener.
 */
public class RemoteRepository {

    /**
     * Every request method reports through this listener. onFailure receives the body's errorCode
     * and message when a body was parsed. Otherwise it gets -1, except in the few methods that
     * pass the HTTP status or the exception text instead. The methods take the raw RequestListener
     * type, so T is never checked against the reply type the service returns.
     */
    public interface RequestListener<T extends BaseResponse> {
        /**
         * Receives the parsed body of a reply that passed isSuccess. Its runtime type is the
         * Call's response type, such as LoginResponse or VideoDetailResponse.
         */
        void onSuccess(T t);

        /**
         * code is the body's errorCode, or -1 for transport errors and replies without a body.
         * commentList and replyList pass the HTTP status instead. message may be empty, the body's
         * message, the HTTP reason phrase, or an exception's text.
         */
        void onFailure(int code, String message);
    }

    /**
     * Log tag used by the debug line in publish.
     */
    private static final String TAG = "RemoteRepository";
    /**
     * Built once in the constructor. Every service proxy comes from it, so every call shares the
     * base URL, the Gson converter and the OkHttp client with both interceptors.
     */
    private Retrofit retrofit;

    /**
     * Single instance created by getInstance. The private constructor means no other instance
     * exists.
     */
    private static RemoteRepository manager;

    /**
     * Builds the repository on the first call and returns the same object after that. The host
     * from Constants is read only at that first call, so a host that changes later is not used by
     * this instance.
     */
    public static RemoteRepository getInstance() {
        if (manager == null) {
            // Retrofit rejects a base URL whose path does not end in a slash. Appending it makes
            // relative endpoint paths in the services resolve under the host.
            manager = new RemoteRepository(Constants.INSTANCE.getHost() + "/");
        }
        return manager;
    }

    /**
     * Private so that getInstance is the only way to obtain a repository.
     */
    private RemoteRepository(String baseUrl) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // OkHttp application interceptors run in the order they are added. HeaderInterceptor sees
        // each outgoing request before EncryptInterceptor does, and EncryptInterceptor sees each
        // response first on the way back. Swapping these two lines changes what each one receives.
        okHttpClientBuilder.addInterceptor(new HeaderInterceptor());
        okHttpClientBuilder.addInterceptor(new EncryptInterceptor());
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // GsonConverterFactory serialises the request objects into the body and parses reply
        // bodies into the response classes. isSuccess can only read errorCode after this parsing
        // has produced a BaseResponse.
        this.retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
    }

    //region      登录相关接口
    private LoginService loginService;
    /**
     * Holds the latest login Call so stopLogin can cancel it. It is null until login runs for the
     * first time.
     */
    private Call<LoginResponse> loginCall = null;

    /**
     * A reply counts as success only when the HTTP status is 2xx, the parsed body is a
     * BaseResponse, and its errorCode is 0 or 200. For example, status 200 with errorCode 200
     * passes, while status 200 with errorCode 5 fails. Status 500 fails at the first test, and
     * Retrofit leaves body() null for such replies. The instanceof test is also false for a null
     * body, so the casts that follow it cannot throw.
     */
    private boolean isSuccess(Response response) {
        return response.isSuccessful() &&
                response.body() instanceof BaseResponse
                && (((BaseResponse) response.body()).getErrorCode() == 0 || ((BaseResponse) response.body()).getErrorCode() == 200);
    }

    /**
     * Created on the first updateTabIndex call and reused afterwards.
     */
    private SettingService settingService;

    /**
     * Sends the tab-index setting. Both outcomes go through success or fail, so a null listener
     * gets no callback and causes no error.
     */
    public void updateTabIndex(SettingTabRequest request, final RequestListener listener) {
        if (settingService == null) {
            settingService = retrofit.create(SettingService.class);
        }
        settingService.updateTabIndexDefault(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // success is called only when isSuccess holds; any other HTTP reply reaches fail. That
                // includes a non-2xx reply with a null body and a 2xx reply carrying a non-zero
                // errorCode.
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport error, including cancellation, has no Response to read, so fail
                // reports -1 with an empty message.
                fail(null, listener);
            }
        });
    }

    /**
     * Creates the LoginService proxy once and caches it. Every login-region method calls this
     * helper, so they all share one proxy instead of building a new one per request.
     */
    private LoginService getLoginService() {
        if (loginService == null) {
            loginService = retrofit.create(LoginService.class);
        }
        return loginService;
    }

    /**
     * Binds a mobile number to a WeChat-login account and reports through success or fail. The
     * returned LoginResponse reaches onSuccess as it is.
     */
    public void wxBindMobile(WxBindMobileRequest request, final RequestListener listener) {
        getLoginService().wxBindMobile(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Set only by getVerifyCode. getBindMobileVerifyCode does not store its Call, so
     * stopGetVerifyCode cannot cancel a bind-mobile code request.
     */
    private Call<VerifyCodeResponse> getVerifyCodeCall = null;

    /**
     * Success calls listener.onSuccess directly rather than going through success, so the listener
     * must be non-null when a passing reply arrives. Failures go through fail, which tolerates
     * null.
     */
    public void getBindMobileVerifyCode(VerifyCodeRequest request, final RequestListener listener) {
        getLoginService().getBindMobileVerifyCode(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Fetches the user preferences with an EmptyRequest and reports through success or fail.
     */
    public void getUserPref(EmptyRequest request, final RequestListener listener) {
        getLoginService().getUserPref(request).enqueue(new Callback<UserCenterPrefResp>() {
            @Override
            public void onResponse(Call<UserCenterPrefResp> call, Response<UserCenterPrefResp> response) {
                // Like updateTabIndex, only a reply that passes isSuccess goes to onSuccess; any
                // other status or errorCode goes to fail.
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserCenterPrefResp> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Returns without sending anything when listener is null. The Call is stored before it is
     * enqueued so stopLogin can cancel it; a second login overwrites the field, so stopLogin then
     * reaches only the newer Call.
     */
    public void login(LoginRequest request, final RequestListener listener) {
        if (listener == null) return;

        loginCall = getLoginService().login(request);
        loginCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // stopLogin's cancel ends up here. Returning early means a user-cancelled login
                // produces no onFailure at all, while other transport errors still reach fail as
                // -1.
                if (call.isCanceled()) return;
                fail(null, listener);
            }
        });
    }

    /**
     * Does nothing before the first login. Calling cancel on a Call that has already completed
     * does not change a result that was already delivered.
     */
    public void stopLogin() {
        if (loginCall == null) return;
        loginCall.cancel();
    }

    /**
     * Returns early when listener is null. The null check is what makes the direct onSuccess call
     * on success hold.
     */
    public void loginWx(LoginWxRequest request, final RequestListener listener) {
        if (listener == null) return;
        getLoginService().loginWx(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Returns early on a null listener and stores the Call for stopGetVerifyCode. onFailure here
     * does not check isCanceled, so a cancel from stopGetVerifyCode is still reported through fail
     * as -1 with an empty message.
     */
    public void getVerifyCode(VerifyCodeRequest request, final RequestListener listener) {
        if (listener == null) return;

        getVerifyCodeCall = getLoginService().verifyCode(request);
        getVerifyCodeCall.enqueue(new Callback<VerifyCodeResponse>() {
            @Override
            public void onResponse(Call<VerifyCodeResponse> call, Response<VerifyCodeResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<VerifyCodeResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Cancels only the Call stored by the latest getVerifyCode. It does nothing if getVerifyCode
     * has not run yet.
     */
    public void stopGetVerifyCode() {
        if (getVerifyCodeCall == null) return;
        getVerifyCodeCall.cancel();
    }

    /**
     * Sends the push token in UmengTokenRequest. Both outcomes go through success or fail, so a
     * null listener is allowed.
     */
    public void updateUmengToken(UmengTokenRequest request, final RequestListener listener) {
        getLoginService().updateUmengToken(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }
    //endregion

    //region      视频相关接口
    private VideoService videoService;
    /**
     * Latest Call started by comment, kept so stopComment can cancel it. It has package
     * visibility, unlike most of the stored Calls.
     */
    Call<CommentResponse> commentCall;

    /**
     * Creates the VideoService proxy on first use; videoNoInterest and deleteVideo reuse it too. A
     * passing reply goes straight to listener.onSuccess, so the listener must be non-null.
     */
    public void videoDetail(VideoRequest request, final RequestListener listener) {
        if (videoService == null) {
            videoService = retrofit.create(VideoService.class);
        }
        videoService.getVideoDetail(request).enqueue(new Callback<VideoDetailResponse>() {
            @Override
            public void onResponse(Call<VideoDetailResponse> call, Response<VideoDetailResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<VideoDetailResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Shares the VideoService proxy with videoDetail. It reports through success or fail, so a
     * null listener is tolerated.
     */
    public void videoNoInterest(VideoRequest request, final RequestListener listener) {
        if (videoService == null) {
            videoService = retrofit.create(VideoService.class);
        }
        videoService.noInterest(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Same flow as videoNoInterest, using the service's deleteVideo endpoint.
     */
    public void deleteVideo(VideoRequest request, final RequestListener listener) {
        if (videoService == null) {
            videoService = retrofit.create(VideoService.class);
        }
        videoService.deleteVideo(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Latest commentList Call, used by stopCommentList.
     */
    private Call<CommentListResponse> commentListCall;

    /**
     * Returns early on a null listener. A new CommentService proxy is created on every call rather
     * than cached, and the Call is stored before it is enqueued so stopCommentList can reach it.
     */
    public void commentList(CommentListRequest request, final RequestListener listener) {
        if (listener == null) return;
        CommentService service = retrofit.create(CommentService.class);
        commentListCall = service.getCommentList(request);
        commentListCall.enqueue(new Callback<CommentListResponse>() {
            @Override
            public void onResponse(Call<CommentListResponse> call, Response<CommentListResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    // Unlike fail, this reports the HTTP status and reason phrase, not the body's
                    // errorCode. For example, a 200 reply whose body has errorCode 3 gives
                    // onFailure(200, reason phrase), and a 404 gives onFailure(404, reason
                    // phrase).
                    listener.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<CommentListResponse> call, Throwable t) {
                // A call cancelled by stopCommentList is not reported. A real transport error is
                // reported as -1 with the exception's localized message.
                if (call.isCanceled()) return;
                listener.onFailure(-1, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Cancels the latest commentList Call, if there is one. The isCanceled check in its callback
     * keeps this silent.
     */
    public void stopCommentList() {
        if (commentListCall != null) {
            commentListCall.cancel();
        }
    }

    /**
     * Latest replyList Call. It is overwritten on each replyList request.
     */
    private Call<ReplyListResponse> replyListResponseCall;

    /**
     * Mirrors commentList: it returns early on a null listener, reports errors by HTTP status and
     * reason phrase, and stays silent on cancellation. The ReplyService proxy is created per call.
     */
    public void replyList(ReplyListRequest request, final RequestListener listener) {
        if (listener == null) return;
        ReplyService service = retrofit.create(ReplyService.class);
        replyListResponseCall = service.replyList(request);
        replyListResponseCall.enqueue(new Callback<ReplyListResponse>() {
            @Override
            public void onResponse(Call<ReplyListResponse> call, Response<ReplyListResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ReplyListResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                listener.onFailure(-1, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts a reply through a ReplyService proxy created per call. There is no null check, so the
     * listener must be non-null for a passing reply; error paths use fail.
     */
    public void reply(ReplyRequest request, final RequestListener listener) {
        ReplyService service = retrofit.create(ReplyService.class);
        service.reply(request).enqueue(new Callback<ReplyResponse>() {
            @Override
            public void onResponse(Call<ReplyResponse> call, Response<ReplyResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<ReplyResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Shared by like and likeCancel. Whichever ran last is the Call held here.
     */
    Call<LikeResponse> likeResponseCall;

    /**
     * Returns early on a null listener, then sends the like through a LikeService proxy created
     * per call. Transport errors go through fail as -1 with an empty message.
     */
    public void like(LikeRequest request, final RequestListener listener) {
        if (listener == null) return;

        LikeService service = retrofit.create(LikeService.class);
        likeResponseCall = service.like(request);
        likeResponseCall.enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Same flow as like but calls cancelLike, and it overwrites the same stored Call field.
     */
    public void likeCancel(LikeRequest request, final RequestListener listener) {
        if (listener == null) return;

        LikeService service = retrofit.create(LikeService.class);
        likeResponseCall = service.cancelLike(request);
        likeResponseCall.enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<LikeResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Stores the Call for stopComment. There is no null check on the listener, so it must be
     * non-null when a passing reply arrives.
     */
    public void comment(CommentRequest request, final RequestListener listener) {
        CommentService service = retrofit.create(CommentService.class);
        commentCall = service.comment(request);
        commentCall.enqueue(new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                // A comment cancelled through stopComment produces no callback. Other transport
                // errors reach fail.
                if (call.isCanceled()) return;
                fail(null, listener);
            }
        });
    }

    /**
     * Cancels the latest comment Call, if any. Combined with the isCanceled check, the listener is
     * then never called.
     */
    public void stopComment() {
        if (commentCall != null) {
            commentCall.cancel();
        }
    }

    /**
     * Latest activeUser Call, used by stopActiveUser.
     */
    Call<ActiveUserResponse> activeUserCall;

    /**
     * Returns early on a null listener and builds a FeedsService proxy per call. Storing the Call
     * lets stopActiveUser cancel it.
     */
    public void activeUser(ActiveUserRequest request, final RequestListener listener) {
        if (listener == null) return;
        FeedsService feedsService = retrofit.create(FeedsService.class);
        activeUserCall = feedsService.getActiveUser(request);
        activeUserCall.enqueue(new Callback<ActiveUserResponse>() {
            @Override
            public void onResponse(Call<ActiveUserResponse> call, Response<ActiveUserResponse> response) {
                // A reply that fails isSuccess goes to fail. Success, error replies and transport
                // errors all reach the listener.
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<ActiveUserResponse> call, Throwable t) {
                // A cancelled call is dropped. Other transport errors give -1 and the raw
                // exception message, which may be null, instead of the empty message fail would
                // give.
                if (call.isCanceled()) return;
                listener.onFailure(-1, t.getMessage());
            }
        });
    }

    /**
     * Cancels the latest activeUser Call, if present. Its callback ignores the resulting
     * cancellation.
     */
    public void stopActiveUser() {
        if (activeUserCall != null) {
            activeUserCall.cancel();
        }
    }

    /**
     * The Call is not stored, so nothing here can cancel it. The isCanceled check only matters if
     * the Call is cancelled by other means.
     */
    public void feedsOfFollowed(FeedsOfFollowedRequest request, final RequestListener listener) {
        if (listener == null) return;
        FeedsService feedsService = retrofit.create(FeedsService.class);
        feedsService.feedsFollowed(request).enqueue(new Callback<FeedsOfFollowedResponse>() {
            @Override
            public void onResponse(Call<FeedsOfFollowedResponse> call, Response<FeedsOfFollowedResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<FeedsOfFollowedResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                listener.onFailure(-1, t.getMessage());
            }
        });
    }

    /**
     * Latest dynamic Call. It is overwritten on each request.
     */
    private Call<DynamicResponse> dynamicResponseCall;

    /**
     * Uses DynamicService's feedsFollowed endpoint with a DynamicRequest. It returns early on a
     * null listener and ignores cancellation in onFailure.
     */
    public void dynamic(DynamicRequest request, final RequestListener listener) {
        if (listener == null) return;
        DynamicService dynamicService = retrofit.create(DynamicService.class);
        dynamicResponseCall = dynamicService.feedsFollowed(request);
        dynamicResponseCall.enqueue(new Callback<DynamicResponse>() {
            @Override
            public void onResponse(Call<DynamicResponse> call, Response<DynamicResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<DynamicResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                fail(null, listener);
            }
        });
    }
    //endregion

    //region      消息相关接口
    private Call<MessageResponse> messageResponseCall;
    /**
     * Latest messagesTypes Call. Each request overwrites it.
     */
    private Call<MessageResponse> messageTypesCall;

    /**
     * Sends through a MessageService proxy created per call. A passing reply calls the listener
     * directly, so the listener must be non-null; failures go through fail.
     */
    public void messagesPrimary(MessagePrimaryRequest request, final RequestListener listener) {
        MessageService messageService = retrofit.create(MessageService.class);
        messageResponseCall = messageService.messagePrimary(request);
        messageResponseCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Both error replies and transport failures go through fail.
     */
    public void messagesTypes(MessageTypesRequest request, final RequestListener listener) {
        // Each call builds its own MessageService proxy. Only the Call returned by messageOfType
        // is kept.
        MessageService messageService = retrofit.create(MessageService.class);
        messageTypesCall = messageService.messageOfType(request);
        messageTypesCall.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }
    //endregion

    //region      关注相关接口
    private Call<BaseResponse> followCall;

    /**
     * Transport failures are passed to fail as well; actual replies reach success or
     * fail.
     */
    public void follow(FollowRequest request, final RequestListener listener) {
        // Builds a new UserSpaceService proxy per call instead of using the cached
        // userSpaceService field. success and fail both tolerate a null listener.
        UserSpaceService service = retrofit.create(UserSpaceService.class);
        service.follow(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Same reporting as follow: transport failures also reach the listener.
     */
    public void followCancel(FollowRequest request, final RequestListener listener) {
        // Same as follow but hits followCancel. Its proxy is also created per call.
        UserSpaceService service = retrofit.create(UserSpaceService.class);
        service.followCancel(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }
    //endregion

    //region      音乐相关接口
    private Call<MusicListResponse> musicListResponseCall;

    /**
     * The listener hears success, error replies through fail, and transport errors (-1 with
     * t.getMessage()), and must be non-null.
     */
    public void musicList(MusicListRequest request, RequestListener listener) {
        // The listener parameter is not final but is never reassigned, so the anonymous callback
        // may still capture it. The Call is stored in musicListResponseCall.
        MusicService musicService = retrofit.create(MusicService.class);
        musicListResponseCall = musicService.musicList(request);
        musicListResponseCall.enqueue(new Callback<MusicListResponse>() {
            @Override
            public void onResponse(Call<MusicListResponse> call, Response<MusicListResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<MusicListResponse> call, Throwable t) {
                // Transport errors bypass fail, so message is the exception's own text, which may
                // be null. Cancellation is not filtered out here.
                listener.onFailure(-1, t.getMessage());
            }
        });
    }

    /**
     * Latest musicDetail Call. It is overwritten on each request.
     */
    private Call<MusicDetailResponse> musicDetailResponseCall;

    /**
     * Same reporting as musicList: error replies go to fail and the listener must be non-null.
     */
    public void musicDetail(MusicDetailRequest request, RequestListener listener) {
        // Creates a MusicService proxy per call and stores the Call. A passing reply goes directly
        // to listener.onSuccess.
        MusicService musicService = retrofit.create(MusicService.class);
        musicDetailResponseCall = musicService.musicDetail(request);
        musicDetailResponseCall.enqueue(new Callback<MusicDetailResponse>() {
            @Override
            public void onResponse(Call<MusicDetailResponse> call, Response<MusicDetailResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<MusicDetailResponse> call, Throwable t) {
                // As in musicList, a transport error gives -1 with the exception's message rather
                // than going through fail.
                listener.onFailure(-1, t.getMessage());
            }
        });
    }
    //endregion

    //region      收藏相关接口
    private CollectService collectService;

    /**
     * Creates the CollectService proxy on first use; collectCancel reuses it. success and fail
     * both accept a null listener.
     */
    public void collect(BaseObjectRequest request, final RequestListener listener) {
        if (collectService == null) {
            collectService = retrofit.create(CollectService.class);
        }
        //收藏

        collectService.collect(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Shares the CollectService proxy with collect. Unlike collect, a passing reply calls
     * listener.onSuccess directly, so the listener must be non-null here.
     */
    public void collectCancel(BaseObjectRequest request, final RequestListener listener) {
        if (collectService == null) {
            collectService = retrofit.create(CollectService.class);
        }
        //取消收藏
        collectService.collectCancel(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }
    //endregion

    //region      我的相关接口
    public void sign(final RequestListener listener) {
        // Sends an empty BaseObjectRequest. Only a reply that passes isSuccess reaches the
        // listener; other replies and transport errors produce no callback, since the else branch
        // is absent and onFailure is empty.
        SignService signService = retrofit.create(SignService.class);
        signService.sign(new BaseObjectRequest()).enqueue(new Callback<SignResponse>() {
            @Override
            public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<SignResponse> call, Throwable t) {

            }
        });
    }


    //endregion

    //region      发布相关接口
    private Call<PublishResponse> publishCall;

    /**
     * Stores the Call for stopPublish. The PublishService proxy is created per call.
     */
    public void publish(PublishRequest request, final RequestListener listener) {
        PublishService publishService = retrofit.create(PublishService.class);
        publishCall = publishService.publish(request);
        publishCall.enqueue(new Callback<PublishResponse>() {
            @Override
            public void onResponse(Call<PublishResponse> call, Response<PublishResponse> response) {
                // Logs the reason phrase and Response.toString before the reply is classified, so
                // both passing and failing replies appear in the log.
                Log.d(TAG, "PublishPresenter  RR onResponse: " + response.message() + "\n" + response.toString());
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<PublishResponse> call, Throwable t) {
                // onFailure has no isCanceled check here, so a publish cancelled by stopPublish
                // still reaches fail as -1 with an empty message.
                fail(null, listener);
            }
        });
    }

    /**
     * Cancels the latest publish Call, if any. The outcome is then reported through the failure
     * path described in publish.
     */
    public void stopPublish() {
        if (publishCall != null) {
            publishCall.cancel();
        }
    }
    //endregion


    //region      个人空间
    private UserSpaceService userSpaceService;

    /**
     * Local proxy per call. A passing reply goes straight to listener.onSuccess, so the listener
     * must be non-null; failures go through fail.
     */
    public void userBasic(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.userBasic(request).enqueue(new Callback<UserBasicResponse>() {
            @Override
            public void onResponse(Call<UserBasicResponse> call, Response<UserBasicResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserBasicResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Same pattern as userBasic, using the userCard endpoint and UserCardResponse.
     */
    public void userCard(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.userCard(request).enqueue(new Callback<UserCardResponse>() {
            @Override
            public void onResponse(Call<UserCardResponse> call, Response<UserCardResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserCardResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }


    /**
     * userId is passed as a separate argument of UserVideoBaseService.userVideos next to the
     * request body, unlike the other personal-space calls, which carry everything in the request
     * object.
     */
    public void userVideos(String userId, BaseUserRequest request, final RequestListener listener) {
        UserVideoBaseService userSpaceService = retrofit.create(UserVideoBaseService.class);
        userSpaceService.userVideos(userId, request).enqueue(new Callback<UserVideosResponse>() {
            @Override
            public void onResponse(Call<UserVideosResponse> call, Response<UserVideosResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserVideosResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Uses UserSpaceService.workVideos but parses into UserVideosResponse, the same type as
     * userVideos, so listeners can treat both the same way.
     */
    public void workVideos(WorkVideoRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.workVideos(request).enqueue(new Callback<UserVideosResponse>() {
            @Override
            public void onResponse(Call<UserVideosResponse> call, Response<UserVideosResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserVideosResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Calls the service's news endpoint. A passing reply goes to the listener directly.
     */
    public void userNews(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.news(request).enqueue(new Callback<UserNewsResponse>() {
            @Override
            public void onResponse(Call<UserNewsResponse> call, Response<UserNewsResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserNewsResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Calls userMusics. The reply is delivered unchanged as UserMusicResponse.
     */
    public void userMusic(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.userMusics(request).enqueue(new Callback<UserMusicResponse>() {
            @Override
            public void onResponse(Call<UserMusicResponse> call, Response<UserMusicResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserMusicResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Calls userFollow. It reports through listener.onSuccess or fail like the neighbouring
     * personal-space methods.
     */
    public void userFollow(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.userFollow(request).enqueue(new Callback<UserFollowResponse>() {
            @Override
            public void onResponse(Call<UserFollowResponse> call, Response<UserFollowResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserFollowResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Calls userFans. The same reporting applies: direct onSuccess and fail for everything else.
     */
    public void userFans(BaseUserRequest request, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.userFans(request).enqueue(new Callback<UserFansResponse>() {
            @Override
            public void onResponse(Call<UserFansResponse> call, Response<UserFansResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<UserFansResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Sends the UserBasicBean itself as the request body. Every path tolerates a null listener:
     * success is guarded here, and fail checks for null itself.
     */
    public void userBasicUpdate(UserBasicResponse.UserBasicBean bean, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.updateUserBasic(bean).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    if (listener != null) {
                        listener.onSuccess(response.body());
                    }
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Same as userBasicUpdate but sends the UserCardBean to updateUserCard.
     */
    public void userCardUpdate(UserCardResponse.UserCardBean bean, final RequestListener listener) {
        UserSpaceService userSpaceService = retrofit.create(UserSpaceService.class);
        userSpaceService.updateUserCard(bean).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    if (listener != null) {
                        listener.onSuccess(response.body());
                    }
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Creates the cached userSpaceService proxy if needed and calls hate. A null listener returns
     * early from onResponse; onFailure relies on fail's own null check.
     */
    public void black(BaseUserRequest request, final RequestListener listener) {
        if (userSpaceService == null) {
            userSpaceService = retrofit.create(UserSpaceService.class);
        }
        userSpaceService.hate(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (listener == null) {
                    return;
                }

                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Mirror of black using hateRelieve, with the same null-listener handling.
     */
    public void blackCancel(BaseUserRequest request, final RequestListener listener) {
        if (userSpaceService == null) {
            userSpaceService = retrofit.create(UserSpaceService.class);
        }
        userSpaceService.hateRelieve(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (listener == null) {
                    return;
                }

                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Created on first use by either reportShare or reportVideoPlayDuration, then shared between
     * them.
     */
    private DataCollectService reportService;


    /**
     * Reports a share through DataCollectService.addShare. Both outcomes use success or fail, so a
     * null listener is fine.
     */
    public void reportShare(BaseObjectRequest request, final RequestListener listener) {
        if (reportService == null) {
            reportService = retrofit.create(DataCollectService.class);
        }
        reportService.addShare(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });

    }

    /**
     * Sends a ReportVideoPlayRequest to addVideoPlayDuration with the same reporting as
     * reportShare.
     */
    public void reportVideoPlayDuration(ReportVideoPlayRequest request, final RequestListener listener) {
        if (reportService == null) {
            reportService = retrofit.create(DataCollectService.class);
        }
        reportService.addVideoPlayDuration(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Created on first imAdd and reused afterwards.
     */
    private ImService imService;

    /**
     * Posts the ImMessageEvent as the request body. Reporting goes through success or fail.
     */
    public void imAdd(ImMessageEvent event, final RequestListener listener) {
        if (imService == null) {
            imService = retrofit.create(ImService.class);
        }
        imService.addImMessage(event).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Created on first directorList and reused afterwards.
     */
    private DirectorService directorService;

    /**
     * Any reply that does not pass isSuccess is reported as -1 with an empty message, whatever
     * errorCode the body holds. A null listener is skipped in onResponse only.
     */
    public void directorList(BasePageRequest request, final RequestListener listener) {
        if (directorService == null) {
            directorService = retrofit.create(DirectorService.class);
        }
        directorService.directorList(request).enqueue(new Callback<DirectorListResponse>() {
            @Override
            public void onResponse(Call<DirectorListResponse> call, Response<DirectorListResponse> response) {
                if (listener == null) {
                    return;
                }
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFailure(-1, "");
                }
            }

            @Override
            public void onFailure(Call<DirectorListResponse> call, Throwable t) {
                // The same fixed -1 and empty message is used for every transport error, including
                // cancellation.
                listener.onFailure(-1, "");
            }
        });
    }

    /**
     * Uses the cached userSpaceService proxy and parses into ArtistsResponse. A passing reply goes
     * directly to listener.onSuccess.
     */
    public void getSignActorList(BaseUserRequest request, final RequestListener listener) {
        if (userSpaceService == null) {
            userSpaceService = retrofit.create(UserSpaceService.class);
        }
        userSpaceService.getSignActorList(request).enqueue(new Callback<ArtistsResponse>() {
            @Override
            public void onResponse(Call<ArtistsResponse> call, Response<ArtistsResponse> response) {
                if (isSuccess(response)) {
                    listener.onSuccess(response.body());
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<ArtistsResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }

    /**
     * Created on first getH5Urls and reused afterwards.
     */
    private H5UrlService h5UrlService;

    /**
     * Sends a fresh EmptyRequest on every call. The reply reaches the listener through success or
     * fail, so the listener may be null.
     */
    public void getH5Urls(final RequestListener listener) {
        if (h5UrlService == null) {
            h5UrlService = retrofit.create(H5UrlService.class);
        }
        h5UrlService.getH5Urls(new EmptyRequest()).enqueue(new Callback<H5UrlResponse>() {
            @Override
            public void onResponse(Call<H5UrlResponse> call, Response<H5UrlResponse> response) {
                if (isSuccess(response)) {
                    success(response, listener);
                } else {
                    fail(response, listener);
                }
            }

            @Override
            public void onFailure(Call<H5UrlResponse> call, Throwable t) {
                fail(null, listener);
            }
        });
    }
    //endregion


    private <T extends BaseResponse> void success(final Response<T> response, final RequestListener listener) {
        // Forwards the body unchanged and skips a null listener. This is why callers that go
        // through success may pass null.
        if (listener != null) {
            listener.onSuccess(response.body());
        }
    }

    /**
     * Turns every failure into a code and message pair: the body's errorCode and message when a
     * body exists, otherwise -1 and an empty message. For example, a transport error is passed as
     * fail(null, l) and gives (-1, empty). A 200 reply with errorCode 7 gives (7, body message).
     * An HTTP 404 has a null body() and gives (-1, empty).
     */
    private <T extends BaseResponse> void fail(Response<T> response, RequestListener listener) {
        if (listener != null) {
            // Defaults used when there is no Response or no parsed body.
            int code = -1;
            String message = "";
            // Both checks are needed: transport errors pass null for response, and an unsuccessful
            // HTTP reply has a null body().
            if (response != null && response.body() != null) {
                code = response.body().getErrorCode();
                message = response.body().getMessage();
            }

            listener.onFailure(code, message);
        }
    }
}
