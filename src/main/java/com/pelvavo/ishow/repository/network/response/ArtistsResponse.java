package com.pelvavo.ishow.repository.network.response;

/**
 * 签约艺人列表；调用方只看请求是否成功
 */
public class ArtistsResponse extends BaseResponse {
}
