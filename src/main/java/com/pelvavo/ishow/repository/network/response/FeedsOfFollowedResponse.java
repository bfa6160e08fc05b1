/*
 * Holds one page of posts from followed users. The reply's data holds a DataBean whose list has
 * one FeedsFollowedBean per post, and each post nests an ExtBean with its video details. Every
 * type here only has getters and setters and does no work. Object fields start as null and stay
 * null until set, so callers have to check data, list and ext before reading through them.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 关注的人的动态（分页）；hasMore 为字符串 "true"/"false"
 */
public class FeedsOfFollowedResponse extends BaseResponse {
    /**
     * Starts as null, so reading hasMore or list needs a null check here first.
     */
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * Kept as text, unlike the boolean hasMore of the other paged replies, so deciding whether
         * another page exists means comparing strings, not testing a flag.
         */
        private String hasMore;
        /**
         * One page of posts; null when never set, which is not the same as an empty page.
         */
        private List<FeedsFollowedBean> list;

        public String getHasMore() { return hasMore; }
        public void setHasMore(String hasMore) { this.hasMore = hasMore; }
        public List<FeedsFollowedBean> getList() { return list; }
        public void setList(List<FeedsFollowedBean> list) { this.list = list; }

        /**
         * One post by a followed user: its ids, author, counters, the viewer's like flag and the
         * share and report links.
         */
        public static class FeedsFollowedBean {
            private String objectIdCode;
            // 动态对象类型，点赞、评论时原样传回
            private int objectType;
            private String userIdCode;
            private String userNickname;
            private String userAvatar;
            private String publishTime;
            /**
             * The counters are ints here while ReplyBean keeps likeNum as a String, so the two
             * can't share counting code without a conversion.
             */
            private int likeNum;
            private int commentNum;
            /**
             * Primitive, so it reads false when never set.
             */
            private boolean hasLiked;
            private String reportUrl;
            private String shareUrl;
            /**
             * Video details of the post; null when never set.
             */
            private ExtBean ext;

            public String getObjectIdCode() { return objectIdCode; }
            public void setObjectIdCode(String objectIdCode) { this.objectIdCode = objectIdCode; }
            public int getObjectType() { return objectType; }
            public void setObjectType(int objectType) { this.objectType = objectType; }
            public String getUserIdCode() { return userIdCode; }
            public void setUserIdCode(String userIdCode) { this.userIdCode = userIdCode; }
            public String getUserNickname() { return userNickname; }
            public void setUserNickname(String userNickname) { this.userNickname = userNickname; }
            public String getUserAvatar() { return userAvatar; }
            public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
            public String getPublishTime() { return publishTime; }
            public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
            public int getLikeNum() { return likeNum; }
            public void setLikeNum(int likeNum) { this.likeNum = likeNum; }
            public int getCommentNum() { return commentNum; }
            public void setCommentNum(int commentNum) { this.commentNum = commentNum; }
            public boolean getHasLiked() { return hasLiked; }
            public void setHasLiked(boolean hasLiked) { this.hasLiked = hasLiked; }
            public String getReportUrl() { return reportUrl; }
            public void setReportUrl(String reportUrl) { this.reportUrl = reportUrl; }
            public String getShareUrl() { return shareUrl; }
            public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
            public ExtBean getExt() { return ext; }
            public void setExt(ExtBean ext) { this.ext = ext; }

            /**
             * Video attached to a post: title, first-frame cover, play address, width and height.
             */
            public static class ExtBean {
                private String title;
                private String firstFrameCover;
                private String playUrl;
                /**
                 * Ints default to 0 when never set, so a width-to-height ratio must guard against
                 * a zero height.
                 */
                private int width;
                private int height;

                public String getTitle() { return title; }
                public void setTitle(String title) { this.title = title; }
                public String getFirstFrameCover() { return firstFrameCover; }
                public void setFirstFrameCover(String firstFrameCover) { this.firstFrameCover = firstFrameCover; }
                public String getPlayUrl() { return playUrl; }
                public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
                public int getWidth() { return width; }
                public void setWidth(int width) { this.width = width; }
                public int getHeight() { return height; }
                public void setHeight(int height) { this.height = height; }
            }
        }
    }
}
