/*
 * Body for fetching a user's feed list by user id and page number, both sent as strings.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 * @Description     :本类描述：动态请求类
 */

public class DynamicRequest {
    public String userIdCode;
    public String pageNo;
}
