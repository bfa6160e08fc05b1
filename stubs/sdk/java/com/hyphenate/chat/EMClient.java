/*
 * Stand-in for the Hyphenate IM SDK's EMClient (no registry serves that SDK; its server can't be
 * had): accounts created and signed in locally, in memory for the process. Callbacks run on the
 * calling thread; after a sign-in succeeds, the messages kept for that account go to the message
 * listeners.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        synchronized (accounts) {
            if (accounts.containsKey(username)) {
                throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exist: " + username);
            }
            accounts.put(username, password);
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        String known;
        synchronized (accounts) {
            known = accounts.get(username);
        }
        if (known == null) {
            callback.onError(EMError.USER_NOT_FOUND, "user not found: " + username);
        } else if (!known.equals(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong password");
        } else {
            currentUser = username;
            callback.onSuccess();
            chatManager.deliverWaiting(username);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in account, null when none. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
