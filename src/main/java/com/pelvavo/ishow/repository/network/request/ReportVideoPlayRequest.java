package com.pelvavo.ishow.repository.network.request;

/**
 * Description: 视频播放时间上报
 */
public class ReportVideoPlayRequest {
    /**
     * 视频id
     */
    public String videoIdCode;
    /**
     * 播放时长
     */
    public long duration;
}
