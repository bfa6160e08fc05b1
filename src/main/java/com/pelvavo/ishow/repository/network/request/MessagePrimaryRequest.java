/*
 * Body for the primary message list, paged by a page number held as a string.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 *  @Description    :消息页面请求类
 */

public class MessagePrimaryRequest {
    public String pageNo;
}
