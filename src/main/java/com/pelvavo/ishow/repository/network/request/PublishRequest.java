/*
 * Request body for publishing an uploaded video, with plain fields, getters and setters. A JSON
 * mapper writes each field under its name, so renaming one changes the key the server receives.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 * 发布视频：fileId/fileUrl/frontCover 来自视频上传的结果
 */
public class PublishRequest {
    private String fileId;
    private String fileUrl;
    private String frontCover;
    private String title;
    private String location;
    private String musicIdCode;
    private String announceIdCode;
    /**
     * A String, not a boolean; whatever the caller sets is sent unchanged.
     */
    private String visibleRangeFlag;
    private String md5;
    // 4: 通告样片
    private int type;

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getFrontCover() { return frontCover; }
    public void setFrontCover(String frontCover) { this.frontCover = frontCover; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getMusicIdCode() { return musicIdCode; }
    public void setMusicIdCode(String musicIdCode) { this.musicIdCode = musicIdCode; }
    public String getAnnounceIdCode() { return announceIdCode; }
    public void setAnnounceIdCode(String announceIdCode) { this.announceIdCode = announceIdCode; }
    public String getVisibleRangeFlag() { return visibleRangeFlag; }
    public void setVisibleRangeFlag(String visibleRangeFlag) { this.visibleRangeFlag = visibleRangeFlag; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    /**
     * An int, so a request whose type was never set carries 0 rather than leaving the field out.
     */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
