/*
 * Exchanges an OAuth2 authorization code or refresh token for an access token through a Retrofit
 * client built for one base URL. The constructor adds an OkHttp interceptor that stamps a JSON
 * Content-Type on each request, and registers a Gson converter. Each request method fills a query
 * map with the app id and secret from ShareManager, enqueues the call, and reports to the caller's
 * RequestListener. A 2xx response gives onSuccess with the parsed body, while any other status or
 * a transport failure gives onFailure through onFail.
 */
package com.pelvavo.ishow.repository.manager;

import android.util.ArrayMap;

import com.pelvavo.ishow.repository.network.response.login.WxAccessTokeResponse;
import com.pelvavo.ishow.repository.network.service.WxService;
import com.pelvavo.ishow.ui.share.ShareManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    /**
     * Built once in the constructor; each request method creates its service proxy from it.
     */
    private Retrofit retrofit;

    public RetrofitHelper(String baseUrl) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Replaces any Content-Type header with the JSON type on every outgoing request before it
        // is sent.
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //统一设置请求内容的type
                Request request = chain.request()
                        .newBuilder()
                        .header("Content-Type", "application/json")
                        .build();
                return chain.proceed(request);
            }
        });
        OkHttpClient okHttpClient = okHttpBuilder.build();

        // Retrofit throws while building if baseUrl does not end with a slash; the Gson converter
        // parses response bodies into the declared response classes.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)   //Retrofit对象的baseUrl，必须为正确的url，否则会运行时崩溃
                .addConverterFactory(GsonConverterFactory.create())  //这里使用Gson来解析json
                .client(okHttpClient)
                .build();
    }

    /**
     * 请求后端接口返回的数据会在对应的response中存储
     * 得获取这些数据的方法，设置请求的监听，需开发者实现
     */
    public interface RequestListener<T> {
        void onFailure(int errorCode, String msg);

        /**
         * 网络请求返回的数据
         */
        void onSuccess(T response);
    }

    /**
     * True only for HTTP status 200 through 299; a body that Gson cannot parse never reaches this
     * check but goes to onFailure.
     */
    private boolean isSuccess(retrofit2.Response response) {
        return response.isSuccessful();
    }

    public void accessToken(String code, final RequestListener requestListener) {
        // The four entries fill the initial capacity exactly, and the map becomes the URL query
        // string.
        ArrayMap<String, String> params = new ArrayMap<>(4);
        params.put("appid", ShareManager.getInstance().getWxAppId());
        params.put("secret", ShareManager.getInstance().getWxAppSecret());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // enqueue runs the call asynchronously, and on Android Retrofit delivers both callbacks on
        // the main thread.
        retrofit.create(WxService.class).accessToken(params).enqueue(new Callback<WxAccessTokeResponse>() {
            @Override
            public void onResponse(Call<WxAccessTokeResponse> call, retrofit2.Response<WxAccessTokeResponse> response) {
                if (isSuccess(response)) {
                    requestListener.onSuccess(response.body());
                } else {
                    onFail(requestListener);
                }
            }

            @Override
            public void onFailure(Call<WxAccessTokeResponse> call, Throwable t) {
                onFail(requestListener);
            }
        });
    }

    public void refreshToken(String refreshToken, String code, final RequestListener requestListener) {
        // Holds five entries, so the ArrayMap grows past its initial capacity of 4.
        ArrayMap<String, String> params = new ArrayMap<>(4);
        params.put("appid", ShareManager.getInstance().getWxAppId());
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("secret", ShareManager.getInstance().getWxAppSecret());
        params.put("code", code);
        retrofit.create(WxService.class).accessToken(params).enqueue(new Callback<WxAccessTokeResponse>() {
            @Override
            public void onResponse(Call<WxAccessTokeResponse> call, retrofit2.Response<WxAccessTokeResponse> response) {
                if (isSuccess(response)) {
                    requestListener.onSuccess(response.body());
                } else {
                    onFail(requestListener);
                }
            }

            @Override
            public void onFailure(Call<WxAccessTokeResponse> call, Throwable t) {
                onFail(requestListener);
            }
        });
    }

    /**
     * Every failure path collapses to code -1 and a fixed message, so callers cannot tell an HTTP
     * error from a network error.
     */
    private void onFail(RequestListener requestListener) {
        requestListener.onFailure(-1, "获取数据失败");
    }
}
