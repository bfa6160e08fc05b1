package com.pelvavo.ishow.repository.network.response;

/**
 * 推荐音乐列表；调用方只看请求是否成功
 */
public class MusicListResponse extends BaseResponse {
}
