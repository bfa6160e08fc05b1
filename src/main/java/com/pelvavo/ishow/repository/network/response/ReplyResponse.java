/*
 * Result of a reply submission; it adds no fields beyond those BaseResponse declares.
 */
package com.pelvavo.ishow.repository.network.response;

public class ReplyResponse extends BaseResponse {
}
