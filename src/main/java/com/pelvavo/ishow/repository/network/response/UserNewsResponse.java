/*
 * Holds one page of news items a user has collected. data carries hasMore, a total and a list of
 * NewsBean, and each NewsBean has the item id, title and the publisher's name and avatar.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 用户收藏的资讯（分页）
 */
public class UserNewsResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private boolean hasMore;
        /**
         * An int, so 0 when never set; it is kept apart from the size of list.
         */
        private int total;
        /**
         * Null when never set, which is not the same as an empty page.
         */
        private List<NewsBean> list;

        public boolean isHasMore() { return hasMore; }
        public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
        public List<NewsBean> getList() { return list; }
        public void setList(List<NewsBean> list) { this.list = list; }

        /**
         * One collected news item; every field is a nullable String.
         */
        public static class NewsBean {
            private String newsIdCode;
            private String title;
            private String publisherAvatar;
            private String publisherNickname;

            public String getNewsIdCode() { return newsIdCode; }
            public void setNewsIdCode(String newsIdCode) { this.newsIdCode = newsIdCode; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getPublisherAvatar() { return publisherAvatar; }
            public void setPublisherAvatar(String publisherAvatar) { this.publisherAvatar = publisherAvatar; }
            public String getPublisherNickname() { return publisherNickname; }
            public void setPublisherNickname(String publisherNickname) { this.publisherNickname = publisherNickname; }
        }
    }
}
