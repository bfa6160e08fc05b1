package com.pelvavo.ishow.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvavo.ishow.stub.backend.BackendServer.ApiError;
import com.pelvavo.ishow.stub.backend.BackendServer.Ctx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.pelvavo.ishow.stub.backend.BackendServer.NO_ROUTE;
import static com.pelvavo.ishow.stub.backend.Store.empty;
import static com.pelvavo.ishow.stub.backend.Store.i;
import static com.pelvavo.ishow.stub.backend.Store.page;
import static com.pelvavo.ishow.stub.backend.Store.pageNo;
import static com.pelvavo.ishow.stub.backend.Store.pub;
import static com.pelvavo.ishow.stub.backend.Store.s;

/**
 * Stands in for the backend's user side: login and verify codes (user_center), profiles, name
 * cards, follows, fans, blocks and photo walls (user_space), messages, feeds, settings,
 * preferences, image and VOD signatures, the H5 URL directory, upgrade versions, actor centre and
 * director list.
 */
class UserApi implements BackendServer.Api {
    private static final String[] PROFILE_FIELDS = {"nickname", "realname", "signature", "sex", "year", "month", "day",
            "areaId", "areaName"};
    private static final String[] CARD_FIELDS = {"height", "weight", "bust", "waist", "hip", "actingExperience",
            "career", "majorAchievement"};

    private final Store st;
    private final Random random = new Random();

    UserApi(Store store) {
        this.st = store;
    }

    @Override
    public JsonElement call(String host, String path, JsonObject b, Ctx ctx) {
        if (!"H".equals(host)) return NO_ROUTE;
        switch (path) {
            case "user_center/get_login_verify_code":
            case "user_center/get_bind_mobile_verify_code":
                return sendCode(s(b, "mobile"));
            case "user_center/login":
                checkCode(s(b, "mobile"), s(b, "verifyCode"));
                return login(userByMobile(s(b, "mobile")));
            case "user_center/weixin_login":
                return login(wxUser(s(b, "openId"), s(b, "unionId")));
            case "user_center/weixin_bind_mobile":
                return wxBind(b);
            case "user_center/update_push_token":
                st.pushTokens.put(ctx.uid(), s(b, "pushToken"));
                return null;
            case "user_center/get_user_preferences": {
                JsonObject o = new JsonObject();
                o.addProperty("defaultIndexTagType", st.prefs.getOrDefault(prefKey(ctx), 0));
                return o;
            }
            case "setting/update_default_index_tag_type":
                st.prefs.put(prefKey(ctx), i(b, "defaultIndexTagType", 0));
                return null;
            case "user_space/get_user_detail_info":
                return userView(user(s(b, "userIdCode")), ctx.user);
            case "user_space/update_user_detail_info":
                return updateProfile(ctx.uid(), b);
            case "user_space/get_user_name_card_detail_info": {
                JsonObject card = user(s(b, "userIdCode")).getAsJsonObject("_card");
                return card == null ? new JsonObject() : card.deepCopy();
            }
            case "user_space/update_user_name_card_detail_info": {
                JsonObject card = new JsonObject();
                for (String f : CARD_FIELDS) if (b.has(f)) card.add(f, b.get(f));
                st.users.get(ctx.uid()).add("_card", card);
                return null;
            }
            case "user_space/follow_user":
                return follow(ctx.uid(), s(b, "followUserIdCode"), true);
            case "user_space/cancel_follow_user":
                return follow(ctx.uid(), s(b, "followUserIdCode"), false);
            case "user_space/get_user_follow_list":
                return userList(st.followed(user(s(b, "userIdCode")).get("userIdCode").getAsString()), ctx.user, pageNo(b));
            case "user_space/get_user_fans_list":
                return userList(st.fans(user(s(b, "userIdCode")).get("userIdCode").getAsString()), ctx.user, pageNo(b));
            case "user_space/pull_black_user":
                user(s(b, "userIdCode"));
                st.blocks.add(ctx.uid() + "|" + s(b, "userIdCode"));
                return null;
            case "user_space/relieve_pull_black_user":
                st.blocks.remove(ctx.uid() + "|" + s(b, "userIdCode"));
                return null;
            case "user_space/add_user_image":
                return addPhotos(ctx.uid(), s(b, "imageCosKeyList"));
            case "user_space/delete_user_image":
                return deletePhotos(ctx.uid(), s(b, "userImageIdCodeList"));
            case "user_space/get_user_image_manage_list":
                return page(photosOf(s(b, "userIdCode")), pageNo(b), 20);
            case "user_space/get_user_image_list":
                return photoGroups(s(b, "userIdCode"), pageNo(b));
            case "user_space/get_user_feed_list":
                return feedPage(Collections.singletonList(s(b, "userIdCode")), ctx.user, pageNo(b), false);
            case "feed/get_follow_user_feed_list":
                // Discover's followed feed (FeedsOfFollowedRequest, page number as text) reads video entries only.
                return feedPage(st.followed(ctx.uid()), ctx.user, pageNo(b),
                        b.has("pageNo") && b.get("pageNo").getAsJsonPrimitive().isString());
            case "feed/get_active_user_info_list":
                return activeUsers(ctx.user);
            case "message/get_primary_message_list":
                return messages(ctx.uid(), null, pageNo(b));
            case "message/get_object_message_list":
                return messages(ctx.uid(), s(b, "messageType"), pageNo(b));
            case "im/add_im_message": {
                JsonObject m = b.deepCopy();
                m.addProperty("_from", ctx.uid());
                st.imMessages.add(m);
                return null;
            }
            case "tool/get_image_sign":
                return imageSign(ctx.uid(), i(b, "type", 0));
            case "video/get_vod_sign": {
                String sign = BackendServer.md5(ctx.uid() + Store.now() + random.nextLong());
                st.vodSigns.put(sign, ctx.uid());
                JsonObject o = new JsonObject();
                o.addProperty("signature", sign);
                return o;
            }
            case "dis_h5/get_h5_url_info": {
                JsonObject urls = new JsonObject();
                for (Map.Entry<String, JsonElement> e : st.h5Urls.entrySet()) {
                    urls.addProperty(e.getKey(), "{host}/h5/" + e.getValue().getAsString());
                }
                return urls;
            }
            case "system/get_update_version":
                return st.version;
            case "actor_center/get_recommend_actor_list":
                return actors();
            case "director_area/get_director_list":
                return directors(ctx.user, pageNo(b));
            default:
                return NO_ROUTE;
        }
    }

    // ---- login ----

    private JsonElement sendCode(String mobile) {
        if (empty(mobile) || !mobile.matches("1\\d{10}")) throw new ApiError(1000001, "手机号格式错误");
        String code = String.valueOf(1000 + random.nextInt(9000));
        st.verifyCodes.put(mobile, new String[]{code, String.valueOf(Store.now() + 5 * 60 * 1000)});
        System.out.println("[sms] verify code for " + mobile + ": " + code);
        return null;
    }

    private void checkCode(String mobile, String code) {
        String[] sent = st.verifyCodes.get(mobile);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < Store.now()) {
            throw new ApiError(1000003, "验证码错误");
        }
        st.verifyCodes.remove(mobile);
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : st.users.values()) if (mobile.equals(s(u, "_mobile"))) return u;
        JsonObject u = newUser();
        u.addProperty("_mobile", mobile);
        u.addProperty("nickname", "用户" + mobile.substring(7));
        return u;
    }

    private JsonObject wxUser(String openId, String unionId) {
        if (empty(unionId)) throw new ApiError(1000001, "缺少微信身份");
        for (JsonObject u : st.users.values()) if (unionId.equals(s(u, "_unionId"))) return u;
        JsonObject u = newUser();
        u.addProperty("_unionId", unionId);
        u.addProperty("_openId", openId);
        u.addProperty("nickname", "微信用户" + unionId.substring(unionId.length() - 4));
        return u;
    }

    private JsonObject newUser() {
        String id = st.nextId("U");
        JsonObject u = new JsonObject();
        u.addProperty("userIdCode", id);
        u.addProperty("userId", id.substring(1));
        u.addProperty("imUserId", "im" + id.toLowerCase());
        u.addProperty("userType", 0);
        u.addProperty("imFlag", 0);
        u.addProperty("_new", true);
        st.users.put(id, u);
        return u;
    }

    private JsonElement wxBind(JsonObject b) {
        String mobile = s(b, "mobile");
        checkCode(mobile, s(b, "verifyCode"));
        JsonObject wx = wxUser(s(b, "openId"), s(b, "unionId"));
        JsonObject owner = null;
        for (JsonObject u : st.users.values()) if (mobile.equals(s(u, "_mobile"))) owner = u;
        if (owner != null && owner != wx) {
            // The phone already has an account: the WeChat identity moves to it.
            owner.addProperty("_unionId", s(wx, "_unionId"));
            owner.addProperty("_openId", s(wx, "_openId"));
            st.users.remove(s(wx, "userIdCode"));
            st.tickets.values().removeIf(id -> id.equals(s(wx, "userIdCode")));
            return login(owner);
        }
        wx.addProperty("_mobile", mobile);
        return login(wx);
    }

    private JsonElement login(JsonObject u) {
        String ticket = BackendServer.md5(s(u, "userIdCode") + Store.now() + random.nextLong());
        st.tickets.put(ticket, s(u, "userIdCode"));
        JsonObject o = new JsonObject();
        for (String f : new String[]{"userIdCode", "imUserId", "nickname", "avatar", "sex", "year", "month", "day"}) {
            if (u.has(f)) o.add(f, u.get(f));
        }
        o.addProperty("ticket", ticket);
        o.addProperty("hasMobileBound", u.has("_mobile"));
        o.addProperty("isFirstLogin", u.has("_new"));
        if (u.has("_new")) o.add("registerGuideImageUrlList", st.registerGuideImageUrlList);
        // Still a first login until the account has a phone (WeChat logins bind one next).
        if (u.has("_mobile")) u.remove("_new");
        return o;
    }

    private String prefKey(Ctx ctx) {
        return ctx.user != null ? ctx.user : "device:" + ctx.device;
    }

    // ---- profiles ----

    JsonObject user(String id) {
        JsonObject u = id == null ? null : st.users.get(id);
        if (u == null) throw new ApiError(1000004, "用户不存在");
        return u;
    }

    JsonObject userView(JsonObject u, String viewer) {
        String id = s(u, "userIdCode");
        JsonObject o = pub(u);
        int beLiked = 0, videoNum = 0, likeVideos = 0, collectNum = 0;
        for (JsonObject v : st.liveVideos()) {
            if (id.equals(s(v, "userIdCode"))) {
                videoNum++;
                beLiked += st.likeCount("1", s(v, "videoIdCode"));
            }
        }
        for (String k : st.likes) if (k.startsWith(id + "|1|")) likeVideos++;
        for (String k : st.collects) if (k.startsWith(id + "|")) collectNum++;
        o.addProperty("likeVideoNum", String.valueOf(likeVideos));
        o.addProperty("beLikeNum", String.valueOf(beLiked));
        o.addProperty("fansNum", String.valueOf(st.fans(id).size()));
        o.addProperty("followNum", String.valueOf(st.followed(id).size()));
        o.addProperty("collectNum", String.valueOf(collectNum));
        o.addProperty("videoNum", String.valueOf(videoNum));
        o.addProperty("hasFollowed", st.follows(viewer, id));
        o.addProperty("hasBlacked", st.blocked(viewer, id));
        o.addProperty("hasBeenBlacked", st.blocked(id, viewer));
        o.addProperty("hasMobileBound", u.has("_mobile"));
        o.addProperty("shareUrl", "{host}/h5/share?userIdCode=" + id);
        o.addProperty("reportUrl", "{host}/h5/report?userIdCode=" + id);
        o.addProperty("qrCodeUrl", "ishow://openusercenter?userIdCode=" + id);
        int filled = 0;
        JsonObject card = u.getAsJsonObject("_card");
        for (String f : new String[]{"nickname", "avatar", "sex", "year", "areaName", "signature", "frontCover"}) {
            if (!empty(s(u, f))) filled++;
        }
        for (String f : new String[]{"height", "weight", "career"}) if (card != null && !empty(s(card, f))) filled++;
        o.addProperty("completePercent", String.valueOf(filled * 10));
        return o;
    }

    private JsonElement updateProfile(String uid, JsonObject b) {
        JsonObject u = st.users.get(uid);
        for (String f : PROFILE_FIELDS) if (b.has(f) && !b.get(f).isJsonNull()) u.add(f, b.get(f));
        if (!empty(s(b, "avatarCosKey"))) {
            u.addProperty("avatarCosKey", s(b, "avatarCosKey"));
            u.addProperty("avatar", "{host}/files/" + s(b, "avatarCosKey"));
        }
        if (!empty(s(b, "frontCoverCosKey"))) {
            u.addProperty("frontCoverCosKey", s(b, "frontCoverCosKey"));
            u.addProperty("frontCover", "{host}/files/" + s(b, "frontCoverCosKey"));
        }
        return null;
    }

    private JsonElement follow(String uid, String target, boolean on) {
        user(target);
        if (uid.equals(target)) throw new ApiError(1000001, "不能关注自己");
        if (on && st.blocked(target, uid)) throw new ApiError(1000007, "对方已将你拉黑");
        if (on && st.follows.add(uid + "|" + target)) {
            JsonObject ext = new JsonObject();
            ext.addProperty("hasFollowed", st.follows(target, uid));
            st.message(target, "2", uid, "关注了你", ext);
        } else if (!on) {
            st.follows.remove(uid + "|" + target);
        }
        return null;
    }

    private JsonObject brief(String id, String viewer) {
        JsonObject u = st.users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("userIdCode", id);
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("hasFollowed", st.follows(viewer, id));
        return o;
    }

    private JsonElement userList(List<String> ids, String viewer, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) if (st.users.containsKey(id)) list.add(brief(id, viewer));
        return page(list, pageNo, Store.PAGE_SIZE);
    }

    private JsonElement activeUsers(String viewer) {
        Map<String, JsonObject> active = new LinkedHashMap<>();
        for (JsonObject v : st.liveVideos()) {
            String id = s(v, "userIdCode");
            if (active.size() < 10 && !id.equals(viewer) && !st.blocked(viewer, id)) active.putIfAbsent(id, brief(id, viewer));
        }
        return Store.list(active.values());
    }

    private JsonElement actors() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : st.users.values()) {
            if (i(u, "userType", 0) != 1) continue;
            JsonObject o = brief(s(u, "userIdCode"), null);
            o.remove("hasFollowed");
            JsonObject card = u.getAsJsonObject("_card");
            o.addProperty("height", s(card, "height"));
            o.addProperty("weight", s(card, "weight"));
            o.addProperty("frontCover", s(u, "frontCover"));
            list.add(o);
        }
        return Store.list(list);
    }

    private JsonElement directors(String viewer, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : st.users.values()) {
            if (i(u, "userType", 0) != 2) continue;
            JsonObject o = brief(s(u, "userIdCode"), viewer);
            for (String f : new String[]{"areaName", "company", "representativeWorks", "signature"}) o.addProperty(f, s(u, f));
            list.add(o);
        }
        return page(list, pageNo, Store.PAGE_SIZE);
    }

    // ---- photo wall ----

    private JsonElement addPhotos(String uid, String urls) {
        if (empty(urls)) throw new ApiError(1000001, "没有图片");
        JsonArray added = new JsonArray();
        for (String url : urls.split(",")) {
            String full = url.startsWith("http") || url.startsWith("{host}") ? url : "{host}/files/" + url;
            JsonObject p = new JsonObject();
            p.addProperty("userImageIdCode", st.nextId("P"));
            p.addProperty("smallImageUrl", full);
            p.addProperty("middleImageUrl", full);
            p.addProperty("bigImageUrl", full);
            p.addProperty("size", 0);
            p.addProperty("_userIdCode", uid);
            p.addProperty("_time", Store.now());
            st.photos.put(s(p, "userImageIdCode"), p);
            added.add(pub(p));
        }
        JsonObject ext = new JsonObject();
        ext.add("imageList", added);
        st.feed(uid, "hot_image", "8", s(added.get(0).getAsJsonObject(), "userImageIdCode"), "更新了照片墙", ext);
        return null;
    }

    private JsonElement deletePhotos(String uid, String ids) {
        for (String id : (ids == null ? "" : ids).split(",")) {
            JsonObject p = st.photos.get(id);
            if (p != null && uid.equals(s(p, "_userIdCode"))) st.photos.remove(id);
        }
        return null;
    }

    private List<JsonObject> photosOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.photos.values()) if (p.get("_userIdCode").getAsString().equals(uid)) list.add(0, pub(p));
        return list;
    }

    /** Photos paged, each page grouped by day. */
    private JsonElement photoGroups(String uid, int pageNo) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : st.photos.values()) if (p.get("_userIdCode").getAsString().equals(uid)) mine.add(0, p);
        JsonObject page = page(mine, pageNo, 20);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : page.getAsJsonArray("list")) {
            JsonObject p = e.getAsJsonObject();
            groups.computeIfAbsent(Store.date(Store.l(p, "_time")), d -> new JsonArray()).add(pub(p));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("publishTime", g.getKey());
            o.add("imageList", g.getValue());
            list.add(o);
        }
        page.add("list", list);
        return page;
    }

    private JsonElement imageSign(String uid, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("tmpSecretId", "tmp" + BackendServer.md5(uid + Store.now()).substring(0, 16));
        o.addProperty("tmpSecretKey", BackendServer.md5(uid + random.nextLong()));
        o.addProperty("sessionToken", BackendServer.md5(String.valueOf(random.nextLong())));
        o.addProperty("startTime", Store.now() / 1000);
        o.addProperty("expiredTime", Store.now() / 1000 + 1800);
        o.addProperty("region", "local");
        o.addProperty("bucket", "ishow-images");
        o.addProperty("directory", type == 6 ? "photowall" : "image" + type);
        o.addProperty("limitSize", 10L * 1024 * 1024);
        return o;
    }

    // ---- feeds and messages ----

    private JsonElement feedPage(List<String> authors, String viewer, int pageNo, boolean videosOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : st.feeds.values()) {
            String uid = s(f, "userIdCode");
            if (!authors.contains(uid) || videosOnly && !"1".equals(s(f, "objectType"))) continue;
            if ("1".equals(s(f, "objectType")) && (!st.videos.containsKey(s(f, "objectIdCode"))
                    || st.videos.get(s(f, "objectIdCode")).has("_deleted"))) continue;
            JsonObject o = pub(f);
            JsonObject u = st.users.get(uid);
            o.addProperty("userNickname", s(u, "nickname"));
            o.addProperty("userAvatar", s(u, "avatar"));
            o.addProperty("publishTime", Store.time(Store.l(f, "_time")));
            String type = s(f, "objectType"), id = s(f, "objectIdCode");
            boolean liked = st.liked(viewer, type, id);
            o.addProperty("hasLiked", liked);
            o.addProperty("isHasLiked", liked);
            o.addProperty("likeNum", st.likeCount(type, id));
            o.addProperty("commentNum", st.commentCount(id));
            o.addProperty("isNew", Store.now() - Store.l(f, "_time") < 24 * 3600 * 1000L);
            o.addProperty("shareUrl", "{host}/h5/share?feedIdCode=" + s(f, "feedIdCode"));
            o.addProperty("reportUrl", "{host}/h5/report?feedIdCode=" + s(f, "feedIdCode"));
            list.add(0, o);
        }
        return page(list, pageNo, Store.PAGE_SIZE);
    }

    /** Messages of one type, or the primary list (all but fans "2", comments "3", likes "4"). */
    private JsonElement messages(String uid, String type, int pageNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.messages.values()) {
            String t = s(m, "messageType");
            boolean wanted = type == null ? !"2".equals(t) && !"3".equals(t) && !"4".equals(t) : type.equals(t);
            String to = s(m, "_to");
            if (wanted && (to == null || to.equals(uid))) {
                JsonObject o = pub(m);
                if ("2".equals(t)) o.getAsJsonObject("ext").addProperty("hasFollowed", st.follows(uid, s(m, "userIdCode")));
                list.add(o);
            }
        }
        list.sort((a, c) -> Long.compare(Store.l(st.messages.get(s(c, "messageIdCode")), "_time"),
                Store.l(st.messages.get(s(a, "messageIdCode")), "_time")));
        return page(list, pageNo, Store.PAGE_SIZE);
    }
}
