/*
 * Body naming one video by its id, fixed at construction.
 */
package com.pelvavo.ishow.repository.network.request;

public class VideoRequest {
    public String videoIdCode;

    public VideoRequest(String videoIdCode) {
        this.videoIdCode = videoIdCode;
    }
}
