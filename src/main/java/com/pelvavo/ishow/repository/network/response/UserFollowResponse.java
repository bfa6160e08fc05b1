/*
 * Holds one page of the users someone follows, in the same shape as UserFansResponse but written
 * as Java beans. data wraps hasMore and a list of UserFollowBean.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 用户关注的人（分页）
 */
public class UserFollowResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * Primitive, so it is false when never set.
         */
        private boolean hasMore;
        private List<UserFollowBean> list;

        public boolean isHasMore() { return hasMore; }
        public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
        public List<UserFollowBean> getList() { return list; }
        public void setList(List<UserFollowBean> list) { this.list = list; }

        /**
         * One followed user: id, nickname, avatar and the hasFollowed flag.
         */
        public static class UserFollowBean {
            private String userIdCode;
            private String nickname;
            private String avatar;
            /**
             * Primitive, so it is false when never set; isHasFollowed is its bean getter.
             */
            private boolean hasFollowed;

            public String getUserIdCode() { return userIdCode; }
            public void setUserIdCode(String userIdCode) { this.userIdCode = userIdCode; }
            public String getNickname() { return nickname; }
            public void setNickname(String nickname) { this.nickname = nickname; }
            public String getAvatar() { return avatar; }
            public void setAvatar(String avatar) { this.avatar = avatar; }
            public boolean isHasFollowed() { return hasFollowed; }
            public void setHasFollowed(boolean hasFollowed) { this.hasFollowed = hasFollowed; }
        }
    }
}
