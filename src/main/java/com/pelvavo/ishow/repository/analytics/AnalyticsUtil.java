/*
 * Static wrapper over Umeng MobclickAgent. The page constants are passed as the page id. onEvent
 * adds the button name to a copy of the caller's params, and onPageStart and onPageEnd forward a
 * page name unchanged.
 */
package com.pelvavo.ishow.repository.analytics;

import android.app.Activity;

import com.pelvavo.ishow.ShowApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and button analytics through Umeng: a page's start and end, and an event per button with
 * the page it was pressed on.
 */
public class AnalyticsUtil {

    /**
     * A renamed value is reported as a different page, so data sent under the old name no longer
     * lines up with it.
     */
    public static final String PAGE_ACTIVITY_SHOW = "activity_show";
    public static final String PAGE_ANNOUNCE = "announce";
    public static final String PAGE_ANNOUNCE_CENTER = "announce_center";
    public static final String PAGE_CHAT = "chat";
    public static final String PAGE_COMMENT_PANEL = "comment_panel";
    public static final String PAGE_DIRECTOR_AREA = "director_area";
    public static final String PAGE_EDITING = "editing";
    public static final String PAGE_FOOTER = "footer";
    public static final String PAGE_HOMEPAGE = "homepage";
    public static final String PAGE_MAIN = "main";
    public static final String PAGE_MESSAGE = "message";
    public static final String PAGE_ONESELF = "oneself";
    public static final String PAGE_PUBLISH = "publish";
    public static final String PAGE_RANKING_LIST = "ranking_list";
    public static final String PAGE_SEARCH = "search";
    public static final String PAGE_SHARE_PANEL = "share_panel";
    public static final String PAGE_SHOT = "shot";

    /**
     * The screen the user is on: the name of the given activity's class.
     */
    public static String getCurStage(Activity activity) {
        // A null activity gives "" instead of throwing. Example: an activity of class MainActivity
        // gives "MainActivity", without the package.
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public static void onEvent(String page, String event, Map<String, String> params) {
        // A new map, so the caller's params stay untouched. "button" is put last and overrides any
        // "button" in params: {id=7, button=x} with event share sends {id=7, button=share}.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("button", event);
        // Needs ShowApplication.onCreate to have run, since the context comes from
        // getApplication().
        MobclickAgent.onEvent(ShowApplication.getApplication(), page, map);
    }

    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }
}
