package com.pelvavo.ishow.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app backend's database: the in-memory store behind the backend stand-in,
 * loaded from stubs/backend/seed.json. Entities are JSON objects shaped like the app's response
 * beans; keys starting with "_" are internal and never sent. Uploaded files live in filesDir.
 * Every "{host}" in a reply is replaced by the server's base URL when it is sent.
 */
public class Store {
    public static final int PAGE_SIZE = 10;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    final Map<String, JsonObject> replies = new LinkedHashMap<>();
    final Map<String, JsonObject> crews = new LinkedHashMap<>();
    final Map<String, JsonObject> announces = new LinkedHashMap<>();
    final Map<String, JsonObject> messages = new LinkedHashMap<>();
    final Map<String, JsonObject> photos = new LinkedHashMap<>();
    final Map<String, JsonObject> feeds = new LinkedHashMap<>();
    final Map<String, JsonObject> musics = new LinkedHashMap<>();
    final Map<String, JsonObject> news = new LinkedHashMap<>();
    final List<JsonObject> ads = new ArrayList<>();
    final List<JsonObject> tabs = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    /** Videos entered for announcements: {announceIdCode, videoIdCode, userIdCode, checkStatus, remark}. */
    final List<JsonObject> entries = new ArrayList<>();
    JsonObject splashAd;
    JsonObject version;
    JsonObject h5Urls;
    JsonArray registerGuideImageUrlList = new JsonArray();

    /** "userIdCode|objectType|objectIdCode" */
    final Set<String> likes = new HashSet<>();
    final Set<String> collects = new HashSet<>();
    /** "follower|followed" */
    final Set<String> follows = new HashSet<>();
    /** "blocker|blocked" */
    final Set<String> blocks = new HashSet<>();
    /** "userIdCode|videoIdCode" */
    final Set<String> notInterested = new HashSet<>();

    final Map<String, String> tickets = new HashMap<>();
    /** mobile -> {code, expiry ms} */
    final Map<String, String[]> verifyCodes = new HashMap<>();
    /** VOD signatures handed out by video/get_vod_sign -> userIdCode */
    final Map<String, String> vodSigns = new HashMap<>();
    /** fileId -> {videoUrl, coverUrl, userIdCode} from /vod/upload */
    final Map<String, JsonObject> vodFiles = new HashMap<>();
    /** userIdCode (or device id) -> preferred start tab */
    final Map<String, Integer> prefs = new HashMap<>();
    final Map<String, String> pushTokens = new HashMap<>();
    /** viewer -> position in the endless recommend feed */
    final Map<String, Integer> feedCursor = new HashMap<>();
    final List<JsonObject> adStats = new ArrayList<>();
    final List<JsonObject> playStats = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>();
    final List<JsonObject> imMessages = new ArrayList<>();

    final File filesDir;
    private long seq = 1000;

    Store(Reader seed, File filesDir) {
        this.filesDir = filesDir;
        JsonObject root = new JsonParser().parse(seed).getAsJsonObject();
        putAll(users, root, "users", "userIdCode");
        putAll(videos, root, "videos", "videoIdCode");
        putAll(crews, root, "crews", "filmCrewIdCode");
        putAll(announces, root, "announces", "announceIdCode");
        putAll(musics, root, "musics", "musicIdCode");
        putAll(news, root, "news", "newsIdCode");
        putAll(messages, root, "messages", "messageIdCode");
        putAll(feeds, root, "feeds", "feedIdCode");
        addAll(ads, root, "ads");
        addAll(tabs, root, "tabs");
        addAll(notices, root, "notices");
        addAll(entries, root, "entries");
        splashAd = root.getAsJsonObject("splashAd");
        version = root.getAsJsonObject("version");
        h5Urls = root.getAsJsonObject("h5Urls");
        if (root.has("registerGuideImageUrlList")) {
            registerGuideImageUrlList = root.getAsJsonArray("registerGuideImageUrlList");
        }
        for (JsonElement e : arr(root, "follows")) follows.add(e.getAsString());
        for (JsonElement e : arr(root, "likes")) likes.add(e.getAsString());
        // Seed lists are newest first.
        int n = 0;
        for (Map<String, JsonObject> map : java.util.Arrays.asList(videos, messages, feeds)) {
            for (JsonObject o : map.values()) if (!o.has("_time")) o.addProperty("_time", now() - 60000L * ++n);
        }
        // The seed videos are their owners' feed entries, oldest first.
        List<JsonObject> seeded = new ArrayList<>(videos.values());
        Collections.reverse(seeded);
        for (JsonObject v : seeded) {
            if (i(v, "adFlag", 0) == 1) continue;
            JsonObject ext = new JsonObject();
            for (String k : new String[]{"videoIdCode", "title"}) ext.addProperty(k, s(v, k));
            ext.addProperty("playUrl", s(v, "videoPlayUrl"));
            ext.addProperty("firstFrameCover", s(v, "videoFirstFrameCover"));
            ext.addProperty("width", 720);
            ext.addProperty("height", 1280);
            feed(s(v, "userIdCode"), "hot_video", "1", s(v, "videoIdCode"), s(v, "title"), ext);
            feeds.get("F" + seq).addProperty("_time", l(v, "_time"));
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static void putAll(Map<String, JsonObject> map, JsonObject root, String key, String id) {
        for (JsonElement e : arr(root, key)) map.put(s(e.getAsJsonObject(), id), e.getAsJsonObject());
    }

    private static void addAll(List<JsonObject> list, JsonObject root, String key) {
        for (JsonElement e : arr(root, key)) list.add(e.getAsJsonObject());
    }

    synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    // ---- small JSON helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key, int def) {
        String v = s(o, key);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long l(JsonObject o, String key) {
        String v = s(o, key);
        return v == null ? 0 : Long.parseLong(v);
    }

    static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** A copy without the internal "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), e.getValue().deepCopy());
        }
        return copy;
    }

    static JsonArray array(Collection<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonObject list(Collection<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add("list", array(list));
        return o;
    }

    static int pageNo(JsonObject body) {
        return Math.max(1, i(body, "pageNo", 1));
    }

    /** One page of a list: {total, hasMore, list}. */
    static JsonObject page(List<JsonObject> all, int pageNo, int size) {
        int from = Math.min(all.size(), (pageNo - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonObject o = list(all.subList(from, to));
        o.addProperty("total", all.size());
        o.addProperty("hasMore", to < all.size());
        return o;
    }

    // ---- relations ----

    boolean liked(String uid, String type, String id) {
        return uid != null && likes.contains(uid + "|" + type + "|" + id);
    }

    int likeCount(String type, String id) {
        int n = 0;
        for (String k : likes) if (k.endsWith("|" + type + "|" + id)) n++;
        return n;
    }

    boolean collected(String uid, String type, String id) {
        return uid != null && collects.contains(uid + "|" + type + "|" + id);
    }

    boolean follows(String a, String b) {
        return a != null && follows.contains(a + "|" + b);
    }

    boolean blocked(String a, String b) {
        return a != null && b != null && blocks.contains(a + "|" + b);
    }

    List<String> followed(String uid) {
        List<String> list = new ArrayList<>();
        for (String k : follows) if (k.startsWith(uid + "|")) list.add(k.substring(uid.length() + 1));
        return list;
    }

    List<String> fans(String uid) {
        List<String> list = new ArrayList<>();
        for (String k : follows) if (k.endsWith("|" + uid)) list.add(k.substring(0, k.length() - uid.length() - 1));
        return list;
    }

    /** Live videos, newest first. */
    List<JsonObject> liveVideos() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos.values()) if (!v.has("_deleted")) list.add(0, v);
        list.sort((a, b) -> Long.compare(l(b, "_time"), l(a, "_time")));
        return list;
    }

    int commentCount(String objectIdCode) {
        int n = 0;
        for (JsonObject c : comments.values()) if (objectIdCode.equals(s(c, "objectIdCode"))) n++;
        return n;
    }

    /** Stores bytes under files/<key> and returns the URL it is served at. */
    String saveFile(String key, byte[] bytes) throws IOException {
        File f = new File(filesDir, key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return "{host}/files/" + key;
    }

    /** A message to a user, shaped as MessageBean. */
    JsonObject message(String to, String type, String fromUid, String title, JsonObject ext) {
        JsonObject m = new JsonObject();
        String id = nextId("M");
        m.addProperty("messageIdCode", id);
        m.addProperty("messageType", type);
        m.addProperty("title", title);
        m.addProperty("publishTime", time(now()));
        m.addProperty("hasRead", false);
        m.addProperty("fromHuanxin", false);
        JsonObject from = users.get(fromUid);
        if (from != null) {
            m.addProperty("userIdCode", fromUid);
            m.addProperty("imUserId", s(from, "imUserId"));
            m.addProperty("nickname", s(from, "nickname"));
            m.addProperty("avatar", s(from, "avatar"));
        }
        m.add("ext", ext == null ? new JsonObject() : ext);
        m.addProperty("_to", to);
        m.addProperty("_time", now());
        messages.put(id, m);
        return m;
    }

    /** A feed entry of a user, shaped for both feed readers (FeedsBean and FeedsFollowedBean). */
    void feed(String uid, String action, String objectType, String objectIdCode, String title, JsonObject ext) {
        JsonObject f = new JsonObject();
        String id = nextId("F");
        f.addProperty("feedIdCode", id);
        f.addProperty("action", action);
        f.addProperty("userIdCode", uid);
        f.addProperty("objectType", objectType);
        f.addProperty("objectIdCode", objectIdCode);
        f.addProperty("title", title);
        f.add("ext", ext);
        f.addProperty("_time", now());
        feeds.put(id, f);
    }
}
