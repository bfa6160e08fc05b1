package com.pelvavo.ishow.repository.network.response;

/**
 * @Description     :点赞响应
 */
public class LikeResponse extends BaseResponse {
}
