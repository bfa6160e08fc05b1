/*
 * Body for one message category's list, filtered by messageType and paged by page number.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 * @Description     :具体消息请求类
 */

public class MessageTypesRequest {
    public String messageType;
    public String pageNo;
}
