/*
 * Sends follow and unfollow requests for a user id through RemoteRepository, first sending a
 * signed-out user to the login screen.
 */
package com.pelvavo.ishow.repository.manager;

import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.network.request.FollowRequest;
import com.pelvavo.ishow.util.Router;

/**
 * 关注管理类
 */
public class FollowManager {
    private static FollowManager manager;

    public static FollowManager getInstance(){
        if (manager == null){
            manager = new FollowManager();
        }

        return manager;
    }

    private FollowManager(){

    }

    /**
     * 关注请求
     */
    public void follow(String userIdCode,RemoteRepository.RequestListener remoteRepository) {
        // When not logged in, no request is sent and the listener is never called.
        if (!LoginManager.Companion.getInstance().isLogined()){
            Router.INSTANCE.goLogin();
            return;
        }

        // Follow and unfollow share the same FollowRequest shape; only the RemoteRepository method
        // differs.
        FollowRequest request = new FollowRequest(userIdCode);
        RemoteRepository.getInstance().follow(request,remoteRepository);
    }

    /**
     * 取消关注
     */
    public void followCancel(String userIdCode,RemoteRepository.RequestListener remoteRepository) {
        if (!LoginManager.Companion.getInstance().isLogined()){
            Router.INSTANCE.goLogin();
            return;
        }
        FollowRequest request = new FollowRequest(userIdCode);
        RemoteRepository.getInstance().followCancel(request,remoteRepository);
    }
}
