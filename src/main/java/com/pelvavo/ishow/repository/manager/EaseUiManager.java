/*
 * Drives the Hyphenate chat SDK for the signed-in app user: init configures the SDK off the main
 * thread, register creates the chat account, login signs in with the user's IM id, and a message
 * listener turns incoming messages into NotifyEvent posts on EventBus. The volatile flags
 * hasInited, hasRegister and hasLogin are shared by the sub thread, the network thread and SDK
 * callbacks, and gate each step. Failed steps are retried through EaseHandler after a delay.
 * register and login call each other: a missing account leads from login to register, and a
 * finished registration leads back to login.
 */
package com.pelvavo.ishow.repository.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.common.ThreadManager;
import com.pelvavo.ishow.ui.main.message.MessageUtil;
import com.pelvavo.ishow.ui.main.message.NotifyEvent;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EaseUiManager {
    private static final String TAG = "EaseUiManager";
    /**
     * Message codes EaseHandler uses for delayed retries of register and login.
     */
    private static final int WHAT_REGISTER = 0;
    private static final int WHAT_LOGIN = 1;

    private static EaseUiManager instance;

    private volatile boolean hasInited = false;
    private volatile boolean hasLogin = false;
    private volatile boolean hasRegister = false;
    /**
     * Delay in milliseconds for both register and login retries.
     */
    private long retryLoginDelay = 2000L;
    /**
     * Retry budgets: a delayed message is sent only while the count is above 0, and EaseHandler
     * decrements before retrying, so a start of 3 gives up to three retries (four attempts) before
     * the count is reset to 3 and the chain stops.
     */
    private int retryLoginCount = 3;
    private int retryRegisterCount = 3;

    private EaseHandler easeHandler = new EaseHandler(ThreadManager.getSubThreadLooper());
    private EMMessageListener messageListener;

    public static EaseUiManager getInstance(){
        if (instance == null){
            instance = new EaseUiManager();
        }
        return instance;
    }

    public boolean isHasLogin(){
        return hasLogin;
    }

    public void init(){
        ThreadManager.executeOnSubThread(()->{
            EMOptions options = new EMOptions();
            options.setAppKey(EnvSwitchHelper.getInstance().isProdEnv() ? "YOUR_ORG_NAME#ishow-im-prod" : "YOUR_ORG_NAME#ishow-im-test");
            // EaseUI.init reports whether setup succeeded; register does nothing while this is
            // false, and login initializes the SDK itself in that case.
            hasInited = EaseUI.getInstance().init(ShowApplication.getApplication(),options);
            Log.d(TAG, "init: " + hasInited);
        });
    }

    public void register(){
        Log.d(TAG, "register: ");
        if (hasRegister){
            Log.d(TAG , "register: hasRegister return");
            return;
        }

        // Chat registration only follows an app login, since the account id comes from
        // LoginManager.
        if (!LoginManager.Companion.getInstance().isLogined()){
            Log.d(TAG , "register: ishow not login, return");
            return;
        }

        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                // If the SDK is not initialized yet, this run ends with no retry scheduled.
                if (hasInited) {
                    String idCode = LoginManager.Companion.getInstance().getImUserId();
                    try {
                        // The IM user id is both account name and password, matching the
                        // credentials login uses.
                        EMClient.getInstance().createAccount(idCode, idCode);
                        hasRegister = true;
                        login();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // An existing account counts as registered, so the flow moves on to login
                        // just as after a fresh creation.
                        if (e.getErrorCode() == EMError.USER_ALREADY_EXIST) {
                            hasRegister = true;
                            login();
                        } else if (retryRegisterCount > 0) {
                            easeHandler.sendEmptyMessageDelayed(WHAT_REGISTER, retryLoginDelay);
                        } else {
                            // Budget used up: no further retry, and the count is restored for a
                            // later register call.
                            retryRegisterCount = 3;
                        }
                    }
                }
            }
        });
    }

    public void login(){
        if (hasLogin){
            Log.d(TAG , "login: haslogin =" + hasLogin);
            return;
        }

        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // a login queued before an earlier one succeeded
                if (hasLogin) return;
                // Without an app login there is no IM id to sign in with, so the attempt only
                // logs.
                if (LoginManager.Companion.getInstance().isLogined()) {
                    Log.d(TAG ,"login: hasInited=" + hasInited);
                    if (!hasInited) {
                        // 未初始化时先初始化，再延迟重试登录
                        hasInited = EaseUI.getInstance().init(ShowApplication.getApplication(),null);
                        if (retryLoginCount > 0){
                            easeHandler.sendEmptyMessageDelayed(WHAT_LOGIN,retryLoginDelay);
                        }else {
                            retryLoginCount = 3;
                        }
                        return;
                    }
                    String idCode = LoginManager.Companion.getInstance().getImUserId();
                    // An empty IM id ends the attempt with no retry.
                    if (TextUtils.isEmpty(idCode)) return;

                    Log.d(TAG,"login: idcode="+idCode);

                    EMClient.getInstance().login(idCode, idCode, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG,"login onSuccess: ");
                            hasLogin = true;
                            // With the count at 0, the next login that finds the SDK uninitialized
                            // resets it to 3 instead of scheduling a retry.
                            retryLoginCount = 0;
                            // Loads locally stored conversations into the SDK's chat manager
                            // before new messages are handled.
                            EMClient.getInstance().chatManager().loadAllConversations();

                            addMessageListener();
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.d(TAG,"login onError: " + i +"," + s);
                            // A missing account is created through register, which then calls
                            // login again unless hasRegister is already set; other errors are only
                            // logged.
                            if (i == EMError.USER_NOT_FOUND){
                                register();
                            }
                        }

                        @Override
                        public void onProgress(int i, String s) {
                            Log.d(TAG,"login onProgress: " + i +", " + s);
                        }
                    });
                } else {
                    Log.d(TAG,"login: not logined");
                }
            }
        });

    }

    public void logout(){
        Log.d(TAG,"logout: ");
        // The flags are cleared only when the SDK reports success, so after a failed logout login
        // still returns early.
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                hasLogin = false;
                hasRegister = false;
                Log.d(TAG,"logout onSuccess: ");
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG,"logout onError: " + i +", "+s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void addMessageListener(){
        // Removing the earlier listener keeps a repeated login from adding a second one, which
        // would post each message twice.
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> list) {
                Log.d(TAG,"onMessageReceived: ");
                // One NotifyEvent per message, since the SDK can deliver several in one list.
                for (EMMessage message : list){
                    Log.d(TAG,"onMessageReceived: " + message);
                    NotifyEvent notifyEvent = new NotifyEvent();
                    notifyEvent.setNeedRefresh(false);
                    notifyEvent.setImMessage(true);
                    notifyEvent.setFrom(message.getFrom());

                    EMMessage.Type type = message.getType();
                    // Message types not listed here leave the body unset.
                    switch (type){
                        case TXT:
                            notifyEvent.setBody(((EMTextMessageBody)message.getBody()).getMessage());
                            break;
                        case IMAGE:
                            notifyEvent.setBody("发送了一张图片");
                            break;
                        case VIDEO:
                            notifyEvent.setBody("发送了一段视频");
                            break;
                        case LOCATION:
                            notifyEvent.setBody("发送了一个定位信息");
                            break;
                        case VOICE:
                            notifyEvent.setBody("发送了一段音频");
                            break;
                        case FILE:
                            notifyEvent.setBody("发送了一份文件");
                            break;
                    }

                    // Sender profile fields travel as message attributes; a missing attribute
                    // yields an empty string.
                    String userIdCode = message.getStringAttribute("userIdCode", "");
                    String nickName = message.getStringAttribute("nickName", "");
                    String avatarUrl = message.getStringAttribute("avatarUrl", "");

                    notifyEvent.setUserIdCode(userIdCode);
                    notifyEvent.setNickName(nickName);
                    notifyEvent.setAvatar(avatarUrl);
                    notifyEvent.setHasUnread(true);
                    // MessageUtil is told of the new message before subscribers receive the event.
                    MessageUtil.INSTANCE.newMessage();
                    EventBus.getDefault().post(notifyEvent);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {

            }

            @Override
            public void onMessageRead(List<EMMessage> list) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {

            }

            @Override
            public void onMessageRecalled(List<EMMessage> list) {

            }

            @Override
            public void onMessageChanged(EMMessage eMMessage, Object o) {

            }
        });
    }

    /**
     * Bound to the sub-thread looper, so retries run there; each count is decremented before the
     * retried call, which is what ends the retry chain.
     */
    private class EaseHandler extends Handler{

        public EaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_LOGIN:
                    retryLoginCount--;
                    login();
                    break;
                case WHAT_REGISTER:
                    retryRegisterCount--;
                    register();
                    break;
            }
        }
    }
}
