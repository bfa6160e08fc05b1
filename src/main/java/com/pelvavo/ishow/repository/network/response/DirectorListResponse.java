/*
 * Reply shape for one page of directors: the shared envelope, then data with hasMore and a list of
 * entries. Each entry has an id code, avatar, name, area, company, representative works, signature
 * and follow state.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 导演列表（分页）
 */
public class DirectorListResponse extends BaseResponse {
    /**
     * Null when the reply carries no data; check errorCode first.
     */
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * Reads false when the field is missing, meaning there is no further page.
         */
        private boolean hasMore;
        /**
         * Null if the reply omits it, which is not the same as an empty page.
         */
        private List<DirectorBean> list;

        public boolean isHasMore() { return hasMore; }
        public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
        public List<DirectorBean> getList() { return list; }
        public void setList(List<DirectorBean> list) { this.list = list; }

        /**
         * Every field except hasFollowed is a String left null when absent, so text views need a
         * fallback.
         */
        public static class DirectorBean {
            private String userIdCode;
            private String avatar;
            private String nickname;
            private String areaName;
            private String company;
            // 代表作
            private String representativeWorks;
            private String signature;
            /**
             * The setter lets the list show a follow or unfollow without fetching the page again.
             */
            private boolean hasFollowed;

            public String getUserIdCode() { return userIdCode; }
            public void setUserIdCode(String userIdCode) { this.userIdCode = userIdCode; }
            public String getAvatar() { return avatar; }
            public void setAvatar(String avatar) { this.avatar = avatar; }
            public String getNickname() { return nickname; }
            public void setNickname(String nickname) { this.nickname = nickname; }
            public String getAreaName() { return areaName; }
            public void setAreaName(String areaName) { this.areaName = areaName; }
            public String getCompany() { return company; }
            public void setCompany(String company) { this.company = company; }
            public String getRepresentativeWorks() { return representativeWorks; }
            public void setRepresentativeWorks(String representativeWorks) { this.representativeWorks = representativeWorks; }
            public String getSignature() { return signature; }
            public void setSignature(String signature) { this.signature = signature; }
            public boolean isHasFollowed() { return hasFollowed; }
            public void setHasFollowed(boolean hasFollowed) { this.hasFollowed = hasFollowed; }
        }
    }
}
