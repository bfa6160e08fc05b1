/*
 * Stand-in for the Hyphenate IM SDK's EMOptions (no registry serves that SDK).
 */
package com.hyphenate.chat;

public class EMOptions {
    private String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
