/*
 * Reply shape for the active-user list: the shared envelope plus data holding users with an id
 * code, nickname and avatar. Each field is filled by name through its setter.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 活跃用户列表
 */
public class ActiveUserResponse extends BaseResponse {
    /**
     * Null when the reply carries no data, so check errorCode and null before reading the list.
     */
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private List<ActiveUserBean> list;

        public List<ActiveUserBean> getList() { return list; }
        public void setList(List<ActiveUserBean> list) { this.list = list; }

        public static class ActiveUserBean {
            private String userIdCode;
            private String nickname;
            private String avatar;

            public String getUserIdCode() { return userIdCode; }
            public void setUserIdCode(String userIdCode) { this.userIdCode = userIdCode; }
            public String getNickname() { return nickname; }
            public void setNickname(String nickname) { this.nickname = nickname; }
            public String getAvatar() { return avatar; }
            public void setAvatar(String avatar) { this.avatar = avatar; }
        }
    }
}
