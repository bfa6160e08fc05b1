/*
 * Body identifying a single music entry for the music detail call.
 */
package com.pelvavo.ishow.repository.network.request;

public class MusicDetailRequest {
    public String musicIdCode;

}
