package com.pelvavo.ishow.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvavo.ishow.stub.backend.BackendServer.ApiError;
import com.pelvavo.ishow.stub.backend.BackendServer.Ctx;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.pelvavo.ishow.stub.backend.BackendServer.NO_ROUTE;
import static com.pelvavo.ishow.stub.backend.Store.empty;
import static com.pelvavo.ishow.stub.backend.Store.i;
import static com.pelvavo.ishow.stub.backend.Store.page;
import static com.pelvavo.ishow.stub.backend.Store.pageNo;
import static com.pelvavo.ishow.stub.backend.Store.pub;
import static com.pelvavo.ishow.stub.backend.Store.s;

/**
 * Stands in for the backend's film crew side: crews with status and members, announcements and
 * the videos entered for them, actors and trial invitations with their answers, crew notices and
 * the in-app ad list.
 */
class CrewApi implements BackendServer.Api {
    private static final String[] CREW_FIELDS = {"filmCrewName", "repertoireCategory", "frontCover", "frontCoverCosKey",
            "startTime", "endTime", "filmAddress", "filmTime", "filmCycle", "productionCompany", "tutorMobile",
            "masterMemberList", "starringMemberList"};
    private static final String[] ANNOUNCE_FIELDS = {"title", "description", "characterDescription", "dialogue", "sex",
            "startTime", "endTime", "sampleVideoIdCode", "sampleVideoFrontCover"};

    private final Store st;

    CrewApi(Store store) {
        this.st = store;
    }

    @Override
    public JsonElement call(String host, String path, JsonObject b, Ctx ctx) {
        if (!"H".equals(host)) return NO_ROUTE;
        switch (path) {
            case "index/get_recommend_film_crew_list": {
                List<JsonObject> list = new ArrayList<>();
                for (int certified = 1; certified >= 0; certified--) {
                    for (JsonObject c : newest(st.crews)) {
                        int status = i(c, "status", 1);
                        if ((status == 2 || status == 3) && (i(c, "certifyFlag", 0) == 1) == (certified == 1)) list.add(crewView(c));
                    }
                }
                return page(list, pageNo(b), Store.PAGE_SIZE);
            }
            case "film_crew/get_user_film_crew_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : newest(st.crews)) if (ctx.uid().equals(s(c, "_owner"))) list.add(crewView(c));
                return page(list, pageNo(b), Store.PAGE_SIZE);
            }
            case "film_crew/get_film_crew_detail_info":
                return crewView(crew(s(b, "filmCrewIdCode")));
            case "film_crew/add_film_crew":
                return saveCrew(ctx.uid(), null, b);
            case "film_crew/update_film_crew":
                return saveCrew(ctx.uid(), own(ctx, s(b, "filmCrewIdCode")), b);
            case "film_crew/update_film_crew_status": {
                int status = i(b, "status", -1);
                if (status < 0 || status > 3) throw new ApiError(1000001, "状态错误");
                own(ctx, s(b, "filmCrewIdCode")).addProperty("status", status);
                return null;
            }
            case "film_crew/get_film_crew_actor_list":
                return actors(own(ctx, s(b, "filmCrewIdCode")));
            case "film_crew/send_invite_trial_message":
                return invite(ctx, b);
            case "film_crew/receive_invite_trial_message":
                return answer(ctx.uid(), s(b, "messageIdCode"), i(b, "receiveStatus", 0));
            case "index/get_film_crew_latest_notice_list": {
                List<JsonObject> list = new ArrayList<>();
                for (int n = st.notices.size() - 1; n >= 0 && list.size() < 10; n--) list.add(st.notices.get(n));
                return Store.list(list);
            }
            case "app_ad/get_app_ad_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject ad : st.ads) if (empty(s(b, "type")) || s(b, "type").equals(s(ad, "type"))) list.add(pub(ad));
                return Store.list(list);
            }
            case "announce/get_film_crew_announce_list": {
                String crewId = crew(s(b, "filmCrewIdCode")).get("filmCrewIdCode").getAsString();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : newest(st.announces)) if (crewId.equals(s(a, "filmCrewIdCode"))) list.add(announceView(a));
                return page(list, pageNo(b), Store.PAGE_SIZE);
            }
            case "announce/get_announce_detail_info":
                return announceView(announce(s(b, "announceIdCode")));
            case "announce/add_announce":
                return saveAnnounce(ctx, null, b);
            case "announce/update_announce":
                return saveAnnounce(ctx, announce(s(b, "announceIdCode")), b);
            case "announce/add_announce_option_video": {
                JsonObject v = st.videos.get(s(b, "videoIdCode"));
                announce(s(b, "announceIdCode"));
                if (v == null || !ctx.uid().equals(s(v, "userIdCode"))) throw new ApiError(1000005, "只能提交自己的视频");
                enter(st, s(b, "announceIdCode"), s(b, "videoIdCode"), ctx.uid());
                return null;
            }
            case "announce/check_announce_video":
                return check(ctx, b);
            case "user_space/get_user_recent_join_film_crew_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : newest(st.crews)) {
                    if (joined(c).contains(s(b, "userIdCode"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("frontCover", s(c, "frontCover"));
                        o.addProperty("h5Url", link(c));
                        list.add(o);
                    }
                }
                return Store.list(list);
            }
            case "user_space/get_sign_actor_list": {
                Map<String, JsonObject> actors = new LinkedHashMap<>();
                for (JsonObject c : st.crews.values()) {
                    if (!s(c, "_owner").equals(s(b, "userIdCode"))) continue;
                    for (String id : joined(c)) actors.put(id, brief(id));
                }
                return Store.list(actors.values());
            }
            default:
                return NO_ROUTE;
        }
    }

    private static List<JsonObject> newest(Map<String, JsonObject> map) {
        List<JsonObject> list = new ArrayList<>(map.values());
        java.util.Collections.reverse(list);
        return list;
    }

    private JsonObject crew(String id) {
        JsonObject c = id == null ? null : st.crews.get(id);
        if (c == null) throw new ApiError(1000004, "剧组不存在");
        return c;
    }

    private JsonObject own(Ctx ctx, String crewId) {
        JsonObject c = crew(crewId);
        if (!ctx.uid().equals(s(c, "_owner"))) throw new ApiError(1000005, "不是你的剧组");
        return c;
    }

    private JsonObject announce(String id) {
        JsonObject a = id == null ? null : st.announces.get(id);
        if (a == null) throw new ApiError(1000004, "通告不存在");
        return a;
    }

    private String link(JsonObject crew) {
        return "{host}/h5/crew?filmCrewIdCode=" + s(crew, "filmCrewIdCode");
    }

    private List<String> joined(JsonObject crew) {
        List<String> ids = new ArrayList<>();
        if (crew.has("_joined")) for (JsonElement e : crew.getAsJsonArray("_joined")) ids.add(e.getAsString());
        return ids;
    }

    private JsonObject brief(String uid) {
        JsonObject u = st.users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("userIdCode", uid);
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("avatar", s(u, "avatar"));
        return o;
    }

    private JsonObject crewView(JsonObject c) {
        JsonObject o = pub(c);
        int n = 0;
        for (JsonObject a : st.announces.values()) if (s(c, "filmCrewIdCode").equals(s(a, "filmCrewIdCode"))) n++;
        o.addProperty("announceNum", String.valueOf(n));
        o.addProperty("avatar", s(st.users.get(s(c, "_owner")), "avatar"));
        o.addProperty("filmCrewLinkUrl", link(c));
        if (empty(s(c, "filmTime")) && !empty(s(c, "startTime"))) o.addProperty("filmTime", s(c, "startTime") + " 至 " + s(c, "endTime"));
        if (empty(s(c, "filmCycle")) && !empty(s(c, "startTime")) && !empty(s(c, "endTime"))) {
            // Days from the start date to the end date; the app's date pickers write "2030-01-05" or "2030-1-5".
            DateTimeFormatter date = DateTimeFormatter.ofPattern("y-M-d");
            o.addProperty("filmCycle", ChronoUnit.DAYS.between(LocalDate.parse(s(c, "startTime"), date),
                    LocalDate.parse(s(c, "endTime"), date)) + "天");
        }
        return o;
    }

    private JsonElement saveCrew(String uid, JsonObject crew, JsonObject b) {
        if (empty(s(b, "filmCrewName"))) throw new ApiError(1000001, "请填写剧组名称");
        if (crew == null) {
            crew = new JsonObject();
            String id = st.nextId("FC");
            crew.addProperty("filmCrewIdCode", id);
            crew.addProperty("status", 1);
            crew.addProperty("certifyFlag", i(st.users.get(uid), "userType", 0) == 2 ? 1 : 0);
            crew.addProperty("createTime", Store.time(Store.now()));
            crew.addProperty("_owner", uid);
            st.crews.put(id, crew);
        }
        for (String f : CREW_FIELDS) if (b.has(f) && !b.get(f).isJsonNull()) crew.add(f, b.get(f));
        if (empty(s(crew, "frontCover")) && !empty(s(crew, "frontCoverCosKey"))) {
            crew.addProperty("frontCover", "{host}/files/" + s(crew, "frontCoverCosKey"));
        }
        return null;
    }

    private JsonObject announceView(JsonObject a) {
        JsonObject o = pub(a);
        int n = 0;
        for (JsonObject e : st.entries) if (s(a, "announceIdCode").equals(s(e, "announceIdCode"))) n++;
        o.addProperty("uploadVideoNum", String.valueOf(n));
        return o;
    }

    private JsonElement saveAnnounce(Ctx ctx, JsonObject a, JsonObject b) {
        JsonObject crew = own(ctx, a != null ? s(a, "filmCrewIdCode") : s(b, "filmCrewIdCode"));
        if (empty(s(b, "title"))) throw new ApiError(1000001, "请填写通告名称");
        boolean added = a == null;
        if (added) {
            a = new JsonObject();
            String id = st.nextId("A");
            a.addProperty("announceIdCode", id);
            a.addProperty("filmCrewIdCode", s(crew, "filmCrewIdCode"));
            a.addProperty("createTime", Store.date(Store.now()));
            st.announces.put(id, a);
        }
        for (String f : ANNOUNCE_FIELDS) if (b.has(f) && !b.get(f).isJsonNull()) a.add(f, b.get(f));
        JsonObject sample = st.videos.get(s(a, "sampleVideoIdCode"));
        if (sample != null && empty(s(a, "sampleVideoFrontCover"))) a.addProperty("sampleVideoFrontCover", s(sample, "videoFrontCover"));
        if (added) {
            JsonObject notice = new JsonObject();
            notice.addProperty("notice", "《" + s(crew, "filmCrewName") + "》发布了通告：" + s(a, "title"));
            st.notices.add(notice);
            JsonObject ext = new JsonObject();
            ext.addProperty("announceIdCode", s(a, "announceIdCode"));
            ext.addProperty("announceTitle", s(a, "title"));
            ext.addProperty("description", s(a, "description"));
            ext.addProperty("endTime", s(a, "endTime"));
            ext.addProperty("announceDetailUrl", "{host}/h5/announce?announceIdCode=" + s(a, "announceIdCode"));
            st.feed(ctx.uid(), "hot_announce", "3", s(a, "announceIdCode"), s(a, "title"), ext);
        }
        return null;
    }

    /** Enters a video for an announcement (once). */
    static void enter(Store st, String announceId, String videoId, String uid) {
        for (JsonObject e : st.entries) if (videoId.equals(s(e, "videoIdCode")) && announceId.equals(s(e, "announceIdCode"))) return;
        JsonObject e = new JsonObject();
        e.addProperty("announceIdCode", announceId);
        e.addProperty("videoIdCode", videoId);
        e.addProperty("userIdCode", uid);
        e.addProperty("checkStatus", "0");
        st.entries.add(e);
        st.videos.get(videoId).addProperty("announceIdCode", announceId);
    }

    /** announce/check_announce_video: the crew owner passes ("1") or eliminates ("2") an entry. */
    private JsonElement check(Ctx ctx, JsonObject b) {
        JsonObject a = announce(s(b, "announceIdCode"));
        own(ctx, s(a, "filmCrewIdCode"));
        for (JsonObject e : st.entries) {
            if (s(a, "announceIdCode").equals(s(e, "announceIdCode")) && s(e, "videoIdCode").equals(s(b, "videoIdCode"))) {
                e.addProperty("checkStatus", s(b, "checkStatus"));
                e.addProperty("remark", s(b, "remark"));
                JsonObject ext = new JsonObject();
                ext.addProperty("url", "{host}/h5/announce?announceIdCode=" + s(a, "announceIdCode"));
                String result = "1".equals(s(b, "checkStatus")) ? "通过" : "未通过";
                st.message(s(e, "userIdCode"), "1", ctx.uid(), "你的作品在通告《" + s(a, "title") + "》中" + result, ext);
                return null;
            }
        }
        throw new ApiError(1000004, "该视频未参加此通告");
    }

    /** Actors who entered videos for the crew's announcements, and those invited. */
    private JsonElement actors(JsonObject crew) {
        String crewId = s(crew, "filmCrewIdCode");
        Map<String, JsonObject> entered = new LinkedHashMap<>();
        for (JsonObject e : st.entries) {
            JsonObject a = st.announces.get(s(e, "announceIdCode"));
            if (a == null || !crewId.equals(s(a, "filmCrewIdCode"))) continue;
            JsonObject o = entered.computeIfAbsent(s(e, "userIdCode"), this::brief);
            o.addProperty("uploadVideoNum", String.valueOf(i(o, "uploadVideoNum", 0) + 1));
            o.addProperty("passVideoNum", String.valueOf(i(o, "passVideoNum", 0) + ("1".equals(s(e, "checkStatus")) ? 1 : 0)));
        }
        List<JsonObject> invited = new ArrayList<>(), recommend = new ArrayList<>();
        List<String> invitedIds = new ArrayList<>();
        for (JsonObject m : st.messages.values()) {
            if ("6".equals(s(m, "messageType")) && crewId.equals(s(m.getAsJsonObject("ext"), "extObjectIdCode"))
                    && !invitedIds.contains(s(m, "_to"))) {
                invitedIds.add(s(m, "_to"));
            }
        }
        for (String id : invitedIds) invited.add(entered.containsKey(id) ? entered.get(id) : counted(brief(id)));
        for (Map.Entry<String, JsonObject> e : entered.entrySet()) if (!invitedIds.contains(e.getKey())) recommend.add(e.getValue());
        JsonObject o = new JsonObject();
        o.add("recommendActorList", Store.array(recommend));
        o.add("invitedActorList", Store.array(invited));
        return o;
    }

    private static JsonObject counted(JsonObject o) {
        o.addProperty("uploadVideoNum", "0");
        o.addProperty("passVideoNum", "0");
        return o;
    }

    private JsonElement invite(Ctx ctx, JsonObject b) {
        JsonObject crew = own(ctx, s(b, "filmCrewIdCode"));
        String to = s(b, "userIdCode");
        if (!st.users.containsKey(to)) throw new ApiError(1000004, "用户不存在");
        if (empty(s(b, "message"))) throw new ApiError(1000001, "请填写邀请内容");
        JsonObject ext = new JsonObject();
        ext.addProperty("receiveStatus", 0);
        ext.addProperty("extObjectIdCode", s(crew, "filmCrewIdCode"));
        ext.addProperty("url", link(crew));
        st.message(to, "6", ctx.uid(), s(b, "message"), ext);
        return null;
    }

    /** An invited actor accepts (1) or refuses (2); accepting joins the crew. */
    private JsonElement answer(String uid, String messageId, int status) {
        JsonObject m = messageId == null ? null : st.messages.get(messageId);
        if (m == null || !"6".equals(s(m, "messageType")) || !uid.equals(s(m, "_to"))) throw new ApiError(1000004, "邀请不存在");
        if (status != 1 && status != 2) throw new ApiError(1000001, "状态错误");
        JsonObject ext = m.getAsJsonObject("ext");
        if (i(ext, "receiveStatus", 0) != 0) throw new ApiError(1000001, "已处理过该邀请");
        ext.addProperty("receiveStatus", status);
        ext.addProperty("receiveTime", Store.time(Store.now()));
        JsonObject crew = st.crews.get(s(ext, "extObjectIdCode"));
        if (crew != null) {
            if (status == 1) {
                if (!crew.has("_joined")) crew.add("_joined", new JsonArray());
                if (!joined(crew).contains(uid)) crew.getAsJsonArray("_joined").add(uid);
            }
            JsonObject note = new JsonObject();
            note.addProperty("url", link(crew));
            st.message(s(crew, "_owner"), "1", uid, (status == 1 ? "接受了" : "拒绝了") + "《" + s(crew, "filmCrewName") + "》的试镜邀请", note);
        }
        return null;
    }
}
