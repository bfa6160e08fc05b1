package com.pelvavo.ishow.baselibrary;

/**
 * An IM message as sent to im/add_im_message.
 */
public class ImMessageEvent {
    public String from;
    public String to;
    public String body;
}
