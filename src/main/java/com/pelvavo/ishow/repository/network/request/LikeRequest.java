/*
 * Body for the like and cancel-like calls: an object id plus its object type.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 * @Description     :点赞请求
 */

public class LikeRequest {
    public String objectIdCode;
    public String objectType;

}
