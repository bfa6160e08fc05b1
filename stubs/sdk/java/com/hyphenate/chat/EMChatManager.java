/*
 * Stand-in for the Hyphenate IM SDK's EMChatManager (no registry serves that SDK; its server can't
 * be had). Messages between local accounts are kept in memory for the process. A message to the
 * signed-in account reaches the listeners at once; one to another account waits until that
 * account signs in, as a server keeps messages for an offline user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessage> messages = new ArrayList<>();
    private final Map<String, List<EMMessage>> undelivered = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Sends from the signed-in account; without one the message is not sent. */
    public void sendMessage(EMMessage message) {
        String from = EMClient.getInstance().getCurrentUser();
        if (from == null) {
            return;
        }
        message.sent(from);
        synchronized (this) {
            messages.add(message);
            if (!message.getTo().equals(from)) {
                List<EMMessage> queue = undelivered.get(message.getTo());
                if (queue == null) {
                    queue = new ArrayList<>();
                    undelivered.put(message.getTo(), queue);
                }
                queue.add(message);
            }
        }
        if (message.getTo().equals(from)) {
            deliver(Collections.singletonList(message));
        }
    }

    /** The conversation of the signed-in account with username. */
    public synchronized EMConversation getConversation(String username) {
        String me = EMClient.getInstance().getCurrentUser();
        List<EMMessage> list = new ArrayList<>();
        for (EMMessage m : messages) {
            if ((username.equals(m.getFrom()) && m.getTo().equals(me)) || (m.getFrom().equals(me) && username.equals(m.getTo()))) {
                list.add(m);
            }
        }
        return new EMConversation(list);
    }

    /** Hands the messages kept for username to the listeners (after that account signed in). */
    void deliverWaiting(String username) {
        List<EMMessage> waiting;
        synchronized (this) {
            waiting = undelivered.remove(username);
        }
        if (waiting != null) {
            deliver(waiting);
        }
    }

    private void deliver(List<EMMessage> received) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(received);
        }
    }
}
