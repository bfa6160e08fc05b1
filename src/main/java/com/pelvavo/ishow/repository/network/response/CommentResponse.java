/*
 * Public fields only; data is null when the reply carries none.
 */
package com.pelvavo.ishow.repository.network.response;

/**
 * 发表评论：返回新评论的 id
 */
public class CommentResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public String commentIdCode;
    }
}
