/*
 * Body for a comment's reply list: the comment id plus a page number held as a string.
 */
package com.pelvavo.ishow.repository.network.request;

public class ReplyListRequest {

    public String commentIdCode;
    public String pageNo;
}
