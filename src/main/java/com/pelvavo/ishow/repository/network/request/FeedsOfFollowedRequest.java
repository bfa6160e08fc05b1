/*
 * Paging body that carries only a page number, held as a string.
 */
package com.pelvavo.ishow.repository.network.request;

public class FeedsOfFollowedRequest {
    public String pageNo;
}
