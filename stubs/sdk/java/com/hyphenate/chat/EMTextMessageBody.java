/*
 * Stand-in for the Hyphenate IM SDK's EMTextMessageBody (no registry serves that SDK): the body of
 * a text message, the one kind the chat stand-in sends.
 */
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
