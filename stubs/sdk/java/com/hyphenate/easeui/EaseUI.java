/*
 * Stand-in for the EaseUI chat kit's EaseUI (shipped as source beside the Hyphenate SDK, served by
 * no registry): setting up the chat kit is all the stand-in has to do.
 */
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        return true;
    }
}
