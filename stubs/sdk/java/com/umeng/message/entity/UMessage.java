/*
 * Stand-in for Umeng push's UMessage (see PushAgent): a push message as received.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public JSONObject raw;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    /** what a tap on its notification does: go_app, go_url, go_activity or go_custom */
    public String after_open;
    /** for openUrl */
    public String url;
    /** for openActivity: a class name */
    public String activity;
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();
}
