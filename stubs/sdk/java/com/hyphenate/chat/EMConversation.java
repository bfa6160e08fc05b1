/*
 * Stand-in for the Hyphenate IM SDK's EMConversation (no registry serves that SDK): the messages
 * between the signed-in account and one peer, oldest first.
 */
package com.hyphenate.chat;

import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages;

    EMConversation(List<EMMessage> messages) {
        this.messages = messages;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
