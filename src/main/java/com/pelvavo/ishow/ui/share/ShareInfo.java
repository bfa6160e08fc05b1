package com.pelvavo.ishow.ui.share;

import java.io.Serializable;

/**
 * What the share panel shares; travels in the ShareFragment arguments.
 */
public class ShareInfo implements Serializable {
    public String shareUrl;
    public String reportUrl;
    public String imageUrl;
    public String qrCodeUrl;
    public String title;
    public String desc;
    public String objectIdCode;
    /**
     * "video", "music", "announce", "user" or "feed".
     */
    public String shareType;
    public String userIdCode;
    public int objectType;
    public boolean hasCollected;
}
