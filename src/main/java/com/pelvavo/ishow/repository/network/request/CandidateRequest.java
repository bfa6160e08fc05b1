/*
 * Body for the announce candidate call, naming an announce and the video to add.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 *  @Description    :候选请求
 */

public class CandidateRequest {
    public String announceIdCode;
    public String videoIdCode;
}
