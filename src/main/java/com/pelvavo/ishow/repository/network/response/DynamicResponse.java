package com.pelvavo.ishow.repository.network.response;

/**
 * 用户动态列表；调用方只看请求是否成功
 */
public class DynamicResponse extends BaseResponse {
}
