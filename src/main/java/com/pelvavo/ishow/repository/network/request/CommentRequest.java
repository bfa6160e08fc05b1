/*
 * Body for submitting a comment: the target object id, its type and the comment text.
 */
package com.pelvavo.ishow.repository.network.request;

public class CommentRequest {
    public String objectIdCode;
    public String objectType;
    public String content;
}
