/*
 * Body naming the user to follow, set once through the constructor.
 */
package com.pelvavo.ishow.repository.network.request;

public class FollowRequest {
    public String followUserIdCode;

    public FollowRequest(String followUserIdCode) {
        this.followUserIdCode = followUserIdCode;
    }
}
