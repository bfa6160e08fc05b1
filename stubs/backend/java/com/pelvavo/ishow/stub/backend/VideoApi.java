package com.pelvavo.ishow.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvavo.ishow.stub.backend.BackendServer.ApiError;
import com.pelvavo.ishow.stub.backend.BackendServer.Ctx;

import java.util.ArrayList;
import java.util.List;

import static com.pelvavo.ishow.stub.backend.BackendServer.NO_ROUTE;
import static com.pelvavo.ishow.stub.backend.Store.empty;
import static com.pelvavo.ishow.stub.backend.Store.i;
import static com.pelvavo.ishow.stub.backend.Store.page;
import static com.pelvavo.ishow.stub.backend.Store.pageNo;
import static com.pelvavo.ishow.stub.backend.Store.pub;
import static com.pelvavo.ishow.stub.backend.Store.s;

/**
 * Stands in for the backend's video side: recommend tabs and feed, video detail, publish, delete,
 * not-interested, user video lists, likes, collects, comments and replies, shares, music, play
 * statistics (ST host) and the boot-screen ad with its statistics (AD host).
 */
class VideoApi implements BackendServer.Api {
    /** Replies shown inside a comment; the reply list pages continue after them. */
    private static final int REPLY_PREVIEW = 2;

    private final Store st;

    VideoApi(Store store) {
        this.st = store;
    }

    @Override
    public JsonElement call(String host, String path, JsonObject b, Ctx ctx) {
        if ("AD".equals(host)) {
            switch (path) {
                case "advertise/get_boot_screen_ad":
                    return st.splashAd;
                case "statistic/stat_ad":
                    st.adStats.add(b);
                    return null;
                default:
                    return NO_ROUTE;
            }
        }
        if ("ST".equals(host)) {
            if (!"stat_video".equals(path)) return NO_ROUTE;
            st.playStats.add(b);
            return null;
        }
        String viewer = ctx.user;
        switch (path) {
            case "index/get_recommend_tab_list":
                return Store.list(st.tabs);
            case "index/get_recommend_video_list":
                return recommend(viewer == null ? "device:" + ctx.device : viewer);
            case "video/get_video_detail_info":
                return videoView(video(s(b, "videoIdCode")), viewer);
            case "video/delete_video": {
                JsonObject v = video(s(b, "videoIdCode"));
                if (!ctx.uid().equals(s(v, "userIdCode"))) throw new ApiError(1000005, "只能删除自己的视频");
                v.addProperty("_deleted", true);
                return null;
            }
            case "video/not_interest":
                st.notInterested.add(ctx.uid() + "|" + video(s(b, "videoIdCode")).get("videoIdCode").getAsString());
                return null;
            case "video/upload_video":
                return publish(ctx.uid(), b);
            case "user_space/get_user_video_list":
                return userVideos(s(b, "userIdCode"), s(b, "category"), viewer, pageNo(b));
            case "user_space/get_user_like_video_list":
            case "user_space/get_user_collect_video_list": {
                List<JsonObject> list = new ArrayList<>();
                String uid = s(b, "userIdCode");
                for (JsonObject v : st.liveVideos()) {
                    String id = s(v, "videoIdCode");
                    if (path.contains("like") ? st.liked(uid, "1", id) : st.collected(uid, "1", id)) list.add(videoView(v, viewer));
                }
                return page(list, pageNo(b), Store.PAGE_SIZE);
            }
            case "user_space/get_user_collect_music_list":
                return collected(s(b, "userIdCode"), "2", st.musics.values(), "musicIdCode", pageNo(b));
            case "user_space/get_user_collect_news_list":
                return collected(s(b, "userIdCode"), "4", st.news.values(), "newsIdCode", pageNo(b));
            case "social_interact/like":
            case "social_interact/cancel_like":
                return like(ctx.uid(), s(b, "objectType"), s(b, "objectIdCode"), path.endsWith("/like"));
            case "social_interact/collect":
                target(s(b, "objectType"), s(b, "objectIdCode"));
                st.collects.add(ctx.uid() + "|" + s(b, "objectType") + "|" + s(b, "objectIdCode"));
                return null;
            case "social_interact/cancel_collect":
                st.collects.remove(ctx.uid() + "|" + s(b, "objectType") + "|" + s(b, "objectIdCode"));
                return null;
            case "social_interact/add_share":
                st.shares.add(b);
                return null;
            case "social_interact/submit_comment":
                return comment(ctx.uid(), b);
            case "social_interact/get_comment_list":
                return comments(s(b, "objectIdCode"), viewer, pageNo(b));
            case "social_interact/reply_comment":
                return reply(ctx.uid(), b);
            case "social_interact/get_comment_reply_list":
                return replies(s(b, "commentIdCode"), viewer, pageNo(b));
            case "data_collect/add_video_play":
                st.playStats.add(b);
                return null;
            case "music/get_recommend_music_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : st.musics.values()) list.add(pub(m));
                return page(list, pageNo(b), Store.PAGE_SIZE);
            }
            case "music/get_music_detail_info": {
                JsonObject m = st.musics.get(s(b, "musicIdCode"));
                if (m == null) throw new ApiError(1000004, "音乐不存在");
                return pub(m);
            }
            default:
                return NO_ROUTE;
        }
    }

    JsonObject video(String id) {
        JsonObject v = id == null ? null : st.videos.get(id);
        if (v == null || v.has("_deleted")) throw new ApiError(1000004, "视频不存在");
        return v;
    }

    /** A video as VideoBean, with counts and the viewer's flags. */
    JsonObject videoView(JsonObject v, String viewer) {
        JsonObject o = pub(v);
        String id = s(v, "videoIdCode"), owner = s(v, "userIdCode");
        JsonObject u = st.users.get(owner);
        o.addProperty("userNickname", s(u, "nickname"));
        o.addProperty("userAvatar", s(u, "avatar"));
        o.addProperty("likeNum", st.likeCount("1", id));
        o.addProperty("commentNum", st.commentCount(id));
        o.addProperty("hasLiked", st.liked(viewer, "1", id));
        o.addProperty("hasCollected", st.collected(viewer, "1", id));
        o.addProperty("hasFollowed", st.follows(viewer, owner));
        o.addProperty("shareUrl", "{host}/h5/share?videoIdCode=" + id);
        o.addProperty("reportUrl", "{host}/h5/report?videoIdCode=" + id);
        if (!o.has("adFlag")) o.addProperty("adFlag", 0);
        JsonObject music = st.musics.get(s(v, "musicIdCode"));
        if (music != null) {
            o.addProperty("musicTitle", s(music, "title"));
            o.addProperty("musicDetailUrl", "{host}/h5/music?musicIdCode=" + s(music, "musicIdCode"));
        }
        JsonObject announce = st.announces.get(s(v, "announceIdCode"));
        if (announce != null) {
            o.addProperty("announceTitle", s(announce, "title"));
            o.addProperty("announceDetailUrl", "{host}/h5/announce?announceIdCode=" + s(announce, "announceIdCode"));
            JsonObject crew = st.crews.get(s(announce, "filmCrewIdCode"));
            o.addProperty("filmCrewIdCode", s(crew, "filmCrewIdCode"));
            o.addProperty("filmCrewName", s(crew, "filmCrewName"));
        } else {
            // A video entered for no announcement has empty names, as the player shows them as text.
            o.addProperty("announceTitle", "");
            o.addProperty("filmCrewName", "");
        }
        for (JsonObject e : st.entries) {
            if (id.equals(s(e, "videoIdCode"))) {
                o.addProperty("hasOptioned", true);
                o.addProperty("checkStatus", s(e, "checkStatus"));
            }
        }
        return o;
    }

    /** The endless feed: the next 10 videos for this viewer, wrapping round. */
    private JsonElement recommend(String viewer) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : st.liveVideos()) {
            String owner = s(v, "userIdCode");
            if (i(v, "_type", 0) == 4 || st.notInterested.contains(viewer + "|" + s(v, "videoIdCode"))
                    || st.blocked(viewer, owner) || st.blocked(owner, viewer)) continue;
            all.add(v);
        }
        List<JsonObject> list = new ArrayList<>();
        int cursor = st.feedCursor.getOrDefault(viewer, 0);
        for (int n = 0; n < Math.min(Store.PAGE_SIZE, all.size()); n++) {
            list.add(videoView(all.get((cursor + n) % all.size()), viewer.startsWith("device:") ? null : viewer));
        }
        st.feedCursor.put(viewer, all.isEmpty() ? 0 : (cursor + list.size()) % all.size());
        return Store.list(list);
    }

    private JsonElement userVideos(String uid, String category, String viewer, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : st.liveVideos()) {
            if (s(v, "userIdCode").equals(uid) && (empty(category) || category.equals(s(v, "_type")))) {
                list.add(videoView(v, viewer));
            }
        }
        return page(list, pageNo, Store.PAGE_SIZE);
    }

    private JsonElement collected(String uid, String type, Iterable<JsonObject> items, String idKey, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) if (st.collected(uid, type, s(o, idKey))) list.add(pub(o));
        return page(list, pageNo, Store.PAGE_SIZE);
    }

    /** video/upload_video: the file must come from /vod/upload by the same user. */
    private JsonElement publish(String uid, JsonObject b) {
        JsonObject file = st.vodFiles.get(s(b, "fileId"));
        if (file == null || !uid.equals(s(file, "userIdCode"))) throw new ApiError(1000001, "视频文件不存在");
        JsonObject v = new JsonObject();
        String id = st.nextId("V");
        v.addProperty("videoIdCode", id);
        v.addProperty("userIdCode", uid);
        v.addProperty("title", s(b, "title"));
        v.addProperty("videoPlayUrl", empty(s(b, "fileUrl")) ? s(file, "videoUrl") : s(b, "fileUrl"));
        String cover = empty(s(b, "frontCover")) ? s(file, "coverUrl") : s(b, "frontCover");
        v.addProperty("videoFrontCover", cover);
        v.addProperty("videoFirstFrameCover", cover);
        v.addProperty("musicIdCode", s(b, "musicIdCode"));
        v.addProperty("announceIdCode", s(b, "announceIdCode"));
        v.addProperty("reviewStatus", 1);
        v.addProperty("adFlag", 0);
        v.addProperty("_type", String.valueOf(i(b, "type", 1)));
        v.addProperty("_location", s(b, "location"));
        v.addProperty("_visibleRangeFlag", s(b, "visibleRangeFlag"));
        v.addProperty("_md5", s(b, "md5"));
        v.addProperty("_time", Store.now());
        st.videos.put(id, v);
        if (st.announces.containsKey(s(b, "announceIdCode"))) {
            CrewApi.enter(st, s(b, "announceIdCode"), id, uid);
        }
        if (i(b, "type", 1) != 4) {
            JsonObject ext = new JsonObject();
            ext.addProperty("videoIdCode", id);
            ext.addProperty("title", s(b, "title"));
            ext.addProperty("playUrl", s(v, "videoPlayUrl"));
            ext.addProperty("firstFrameCover", cover);
            ext.addProperty("width", 720);
            ext.addProperty("height", 1280);
            st.feed(uid, "hot_video", "1", id, s(b, "title"), ext);
        }
        JsonObject o = new JsonObject();
        o.addProperty("videoIdCode", id);
        return o;
    }

    /** The owner of a likeable/commentable object: "1" video, "6" comment, "7" reply, else a feed. */
    private String target(String type, String id) {
        JsonObject o = "1".equals(type) ? st.videos.get(id) : "6".equals(type) ? st.comments.get(id)
                : "7".equals(type) ? st.replies.get(id) : "2".equals(type) ? st.musics.get(id)
                : "4".equals(type) ? st.news.get(id) : null;
        if (o == null) {
            for (JsonObject f : st.feeds.values()) if (id != null && id.equals(s(f, "objectIdCode"))) o = f;
        }
        if (o == null) throw new ApiError(1000004, "对象不存在");
        return s(o, "userIdCode");
    }

    private JsonElement like(String uid, String type, String id, boolean on) {
        String owner = target(type, id);
        if (on && st.likes.add(uid + "|" + type + "|" + id) && "1".equals(type) && !uid.equals(owner)) {
            st.message(owner, "4", uid, "赞了你的作品", videoExt(id));
        } else if (!on) {
            st.likes.remove(uid + "|" + type + "|" + id);
        }
        return null;
    }

    private JsonObject videoExt(String videoId) {
        JsonObject ext = new JsonObject();
        JsonObject v = st.videos.get(videoId);
        ext.addProperty("extObjectIdCode", videoId);
        ext.addProperty("extObjectType", 1);
        ext.addProperty("frontCover", s(v, "videoFrontCover"));
        return ext;
    }

    private JsonElement comment(String uid, JsonObject b) {
        String objectId = s(b, "objectIdCode");
        String owner = target(s(b, "objectType"), objectId);
        if (empty(s(b, "content"))) throw new ApiError(1000001, "评论内容为空");
        JsonObject c = new JsonObject();
        String id = st.nextId("C");
        c.addProperty("commentIdCode", id);
        c.addProperty("objectIdCode", objectId);
        c.addProperty("objectType", s(b, "objectType"));
        c.addProperty("userIdCode", uid);
        c.addProperty("content", s(b, "content"));
        c.addProperty("_time", Store.now());
        st.comments.put(id, c);
        if (!uid.equals(owner) && owner != null) {
            st.message(owner, "3", uid, "评论了你：" + s(b, "content"),
                    "1".equals(s(b, "objectType")) ? videoExt(objectId) : new JsonObject());
        }
        JsonObject o = new JsonObject();
        o.addProperty("commentIdCode", id);
        return o;
    }

    private JsonObject commentView(JsonObject c, String viewer) {
        JsonObject o = pub(c);
        JsonObject u = st.users.get(s(c, "userIdCode"));
        o.addProperty("userNickname", s(u, "nickname"));
        o.addProperty("userAvatar", s(u, "avatar"));
        o.addProperty("commentTime", Store.time(Store.l(c, "_time")));
        String type = c.has("commentReplyIdCode") ? "7" : "6";
        String id = s(c, type.equals("7") ? "commentReplyIdCode" : "commentIdCode");
        o.addProperty("hasLiked", st.liked(viewer, type, id));
        if (type.equals("7")) {
            o.addProperty("likeNum", String.valueOf(st.likeCount(type, id)));
        } else {
            o.addProperty("likeNum", st.likeCount(type, id));
        }
        return o;
    }

    private List<JsonObject> repliesOf(String commentId, String viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.replies.values()) if (commentId.equals(s(r, "commentIdCode"))) list.add(commentView(r, viewer));
        return list;
    }

    private JsonElement comments(String objectId, String viewer, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.comments.values()) {
            if (!s(c, "objectIdCode").equals(objectId)) continue;
            JsonObject o = commentView(c, viewer);
            List<JsonObject> replies = repliesOf(s(c, "commentIdCode"), viewer);
            o.addProperty("replyNum", replies.size());
            o.add("replyList", Store.array(replies.subList(0, Math.min(REPLY_PREVIEW, replies.size()))));
            list.add(0, o);
        }
        JsonObject page = page(list, pageNo, Store.PAGE_SIZE);
        page.addProperty("commentNum", String.valueOf(list.size()));
        return page;
    }

    private JsonElement reply(String uid, JsonObject b) {
        JsonObject c = st.comments.get(s(b, "commentIdCode"));
        if (c == null) throw new ApiError(1000004, "评论不存在");
        if (empty(s(b, "content"))) throw new ApiError(1000001, "回复内容为空");
        JsonObject r = new JsonObject();
        String id = st.nextId("R");
        r.addProperty("commentReplyIdCode", id);
        r.addProperty("commentIdCode", s(c, "commentIdCode"));
        r.addProperty("userIdCode", uid);
        r.addProperty("toUserIdCode", s(b, "toUserIdCode"));
        r.addProperty("content", s(b, "content"));
        r.addProperty("_time", Store.now());
        st.replies.put(id, r);
        String to = empty(s(b, "toUserIdCode")) ? s(c, "userIdCode") : s(b, "toUserIdCode");
        if (!uid.equals(to) && st.users.containsKey(to)) {
            JsonObject ext = "1".equals(s(c, "objectType")) ? videoExt(s(c, "objectIdCode")) : new JsonObject();
            st.message(to, "3", uid, "回复了你：" + s(b, "content"), ext);
        }
        return null;
    }

    /** Reply pages start after the REPLY_PREVIEW replies the comment list already carries. */
    private JsonElement replies(String commentId, String viewer, int pageNo) {
        List<JsonObject> all = repliesOf(commentId == null ? "" : commentId, viewer);
        List<JsonObject> rest = all.subList(Math.min(REPLY_PREVIEW, all.size()), all.size());
        return page(new ArrayList<>(rest), pageNo, Store.PAGE_SIZE);
    }
}
