package com.pelvavo.ishow.repository.network.response;

/**
 * 音乐详情；调用方只看请求是否成功
 */
public class MusicDetailResponse extends BaseResponse {
}
