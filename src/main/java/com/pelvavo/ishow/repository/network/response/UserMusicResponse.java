/*
 * Holds one page of music a user has collected. It reuses MusicBean for the entries, so an entry
 * can be passed on by Intent as it is.
 */
package com.pelvavo.ishow.repository.network.response;

import java.util.List;

/**
 * 用户收藏的音乐（分页）
 */
public class UserMusicResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private boolean hasMore;
        /**
         * An int, so 0 when never set; it is kept apart from list.size().
         */
        private int total;
        private List<MusicBean> list;

        public boolean isHasMore() { return hasMore; }
        public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
        public List<MusicBean> getList() { return list; }
        public void setList(List<MusicBean> list) { this.list = list; }
    }
}
