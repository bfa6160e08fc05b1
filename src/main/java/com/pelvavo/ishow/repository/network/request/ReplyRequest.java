/*
 * Body for replying to a comment, naming the comment, the addressed user and the reply text.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 * Description: 回复请求
 */

public class ReplyRequest {
    public String commentIdCode;
    public String toUserIdCode;
    public String content;
}
