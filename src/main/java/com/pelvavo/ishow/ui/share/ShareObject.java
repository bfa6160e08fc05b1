/*
 * A plain mutable bean: every field is private with a public getter and setter, and no constructor
 * is declared, so the implicit no-argument one builds it before the setters fill it. Fields
 * missing from the input keep Java defaults.
 */
package com.pelvavo.ishow.ui.share;

/**
 * The share data an H5 page passes to showSharePanel, parsed by fastjson.
 */
public class ShareObject {
    /**
     * The String fields stay null when the page leaves them out, and nothing here checks or trims
     * them.
     */
    private String shareUrl;
    private String reportUrl;
    private String thumbnailUrl;
    private String qrCodeUrl;
    private String title;
    private String desc;
    private String objectIdCode;
    /**
     * 1 when the object is already collected.
     */
    private int hasCollect;
    /**
     * 1 video, 2 music, 3 announce, 5 user.
     */
    private int objectType;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getObjectIdCode() {
        return objectIdCode;
    }

    public void setObjectIdCode(String objectIdCode) {
        this.objectIdCode = objectIdCode;
    }

    /**
     * Both ints are 0 when never set. For hasCollect that is not the collected value 1, and an
     * objectType of 0 is none of the listed types.
     */
    public int getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }
}
