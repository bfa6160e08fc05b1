/*
 * Stand-in for the Hyphenate IM SDK's EMMessage (no registry serves that SDK): a text message
 * between two local accounts, with string attributes.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    private final Type type;
    private final EMTextMessageBody body;
    private final String to;
    private String from;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type, EMTextMessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), username);
    }

    public Type getType() {
        return type;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Only string values are held here, whereas the Hyphenate SDK's EMMessage also takes int,
     * long, boolean and JSON attributes.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }

    void sent(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "EMMessage{from=" + from + ", to=" + to + ", body=" + body.getMessage() + "}";
    }
}
