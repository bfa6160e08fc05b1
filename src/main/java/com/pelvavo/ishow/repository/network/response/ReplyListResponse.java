/*
 * Holds one page of replies under a comment; data wraps the list and a boolean hasMore, and it is
 * null until set.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 评论的回复列表（分页）
 */
public class ReplyListResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * Primitive, so a reply without it reads as having no further page.
         */
        private boolean hasMore;
        private List<ReplyBean> list;

        public boolean isHasMore() { return hasMore; }
        public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
        public List<ReplyBean> getList() { return list; }
        public void setList(List<ReplyBean> list) { this.list = list; }
    }
}
