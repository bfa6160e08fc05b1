/*
 * Carries one background-music entry: its ids, display fields, remote play address and local path.
 * Serializable lets it be put into an Intent, and every field is a String with a plain getter and
 * setter.
 */
package com.pelvavo.ishow.repository.network.response;

import java.io.Serializable;

/**
 * 背景音乐。也由 H5 以 JSON 传入（fastjson 按 setter 解析），并经 EventBus/Intent 传递。
 */
public class MusicBean implements Serializable {
    private String musicIdCode;
    private String title;
    // 演唱者/作者
    private String owner;
    // 时长，毫秒
    private String duration;
    private String frontCover;
    private String playUrl;
    // 下载到本地后的路径
    private String localPath;

    public String getMusicIdCode() { return musicIdCode; }
    public void setMusicIdCode(String musicIdCode) { this.musicIdCode = musicIdCode; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    /**
     * Returns the raw String, so any arithmetic on the length needs a parse that handles null.
     */
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getFrontCover() { return frontCover; }
    public void setFrontCover(String frontCover) { this.frontCover = frontCover; }
    public String getPlayUrl() { return playUrl; }
    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
    /**
     * Null until some caller sets it; the bean itself never fills it in.
     */
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
