package com.pelvavo.ishow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.manager.Result;
import com.pelvavo.ishow.repository.network.request.login.LoginRequest;
import com.pelvavo.ishow.repository.network.request.login.VerifyCodeRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.login.LoginResponse;
import com.pelvavo.ishow.stub.backend.BackendServer;
import com.pelvavo.ishow.ui.setting.PrefTabUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend stand-in, started once per JVM on a free port, with the app's setting
 * pointed at it; a wait that keeps the main looper running until a condition holds; and a quick
 * log-in through the app's own repository for tests whose job needs a user.
 */
public final class Backend {
    private static int port = -1;

    /** Call first in each test: starts the server once and gives each test a fresh EventBus. */
    public static synchronized void start() {
        if (port < 0) {
            // Retrofit delivers callbacks on the main thread when it sees Android's VM, as on a device.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                port = BackendServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("ishow.backend", "http://127.0.0.1:" + port);
        }
        try {
            // Subscribers of an earlier test's screens would otherwise still receive events.
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // The app keeps its start tab in one store for the whole process: each test starts as a
        // returning user who chose the home feed.
        PrefTabUtil.Companion.savePrefTabLocal(PrefTabUtil.Companion.getTAB_INDEX_RECOMMEND());
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met in 10 s");
    }

    /** Logs the seed user with this mobile in (e.g. 13800000002 is U2) and keeps the ticket as the app does. */
    public static LoginResponse.DataBean logIn(String mobile) {
        VerifyCodeRequest codeRequest = new VerifyCodeRequest();
        codeRequest.mobile = mobile;
        Result<BaseResponse> sent = new Result<>();
        RemoteRepository.getInstance().getVerifyCode(codeRequest, sent);
        sent.ok();
        LoginRequest request = new LoginRequest();
        request.mobile = mobile;
        request.verifyCode = BackendServer.lastVerifyCode(mobile);
        Result<LoginResponse> result = new Result<>();
        RemoteRepository.getInstance().login(request, result);
        LoginResponse.DataBean data = result.ok().getData();
        LoginManager manager = LoginManager.Companion.getInstance();
        manager.setTicket(data.getTicket());
        manager.setUserIdCode(data.getUserIdCode());
        manager.setImUserId(data.getImUserId());
        manager.setUserNickname(data.getNickname());
        manager.setAvatar(data.getAvatar());
        return data;
    }
}
