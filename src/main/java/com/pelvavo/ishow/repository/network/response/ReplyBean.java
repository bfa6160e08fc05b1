/*
 * Holds one reply under a comment: the ids of the parent comment and of the reply, the author, the
 * text and time, and the viewer's like state and count.
 */
package com.pelvavo.ishow.repository.network.response;

/**
 * 评论的回复
 */
public class ReplyBean {
    private String commentIdCode;
    private String commentReplyIdCode;
    private String userIdCode;
    private String userNickname;
    private String content;
    private String commentTime;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean hasLiked;
    /**
     * The like count is a String, unlike the int counters in FeedsOfFollowedResponse, so changing
     * it locally needs a parse that handles null.
     */
    private String likeNum;

    public String getCommentIdCode() { return commentIdCode; }
    public void setCommentIdCode(String commentIdCode) { this.commentIdCode = commentIdCode; }
    public String getCommentReplyIdCode() { return commentReplyIdCode; }
    public void setCommentReplyIdCode(String commentReplyIdCode) { this.commentReplyIdCode = commentReplyIdCode; }
    public String getUserIdCode() { return userIdCode; }
    public void setUserIdCode(String userIdCode) { this.userIdCode = userIdCode; }
    public String getUserNickname() { return userNickname; }
    public void setUserNickname(String userNickname) { this.userNickname = userNickname; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCommentTime() { return commentTime; }
    public void setCommentTime(String commentTime) { this.commentTime = commentTime; }
    /**
     * Boolean getter with the is prefix, unlike getHasLiked in FeedsFollowedBean.
     */
    public boolean isHasLiked() { return hasLiked; }
    public void setHasLiked(boolean hasLiked) { this.hasLiked = hasLiked; }
    public String getLikeNum() { return likeNum; }
    public void setLikeNum(String likeNum) { this.likeNum = likeNum; }
}
