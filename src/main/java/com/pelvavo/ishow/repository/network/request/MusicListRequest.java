/*
 * Body for the recommended music list, paged by a page number held as a string.
 */
package com.pelvavo.ishow.repository.network.request;

public class MusicListRequest {
    public String pageNo;
}
