package com.pelvavo.ishow.repository.manager;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.repository.network.response.BaseResponse;

/** Test helper: the listener of any of the app's repository clients, waited for on the main looper. */
public class Result<T extends BaseResponse> implements RemoteRepository.RequestListener<T>, Repo.RequestListener<T>,
        RepoAd.RequestListener<T>, RepoStat.RequestListener<T>, RepoUpload.RequestListener<T>, RepoVideos.RequestListener<T> {
    public volatile boolean done;
    public T data;
    public int code;
    public String msg;

    @Override
    public void onSuccess(T data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
        done = true;
    }

    public Result<T> await() {
        Backend.waitFor(() -> done);
        return this;
    }

    /** The reply's data; fails the test if the call failed. */
    public T ok() {
        await();
        if (data == null) throw new AssertionError("request failed: " + code + " " + msg);
        return data;
    }
}
