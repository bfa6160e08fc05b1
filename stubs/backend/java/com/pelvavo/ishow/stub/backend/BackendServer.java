package com.pelvavo.ishow.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's REST backend on its three hosts (H "/", AD "/ad-server/", ST
 * "/data-collect-soa/"), WeChat's OAuth token endpoint ("/wx/"), the video-on-demand upload
 * service ("/vod/upload") and the COS object store ("/cos/"). It checks the App-Secret signature
 * as EncryptInterceptor computes it and answers in the envelope
 * {"errorCode":0,"message":"","timestamp":..,"data":..}. Start: main(port [seed.json]), or
 * start(port)/stop() in-process (port 0 picks a free port).
 */
public class BackendServer {
    /** The salt EncryptInterceptor signs with. */
    static final String SALT = "YOUR_SIGN_SALT";
    static final String DEFAULT_SEED = "stubs/backend/seed.json";
    static final JsonObject NO_ROUTE = new JsonObject();
    private static final Set<String> WX_CODES_USED = ConcurrentHashMap.newKeySet();

    private static BackendServer running;

    final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Api[] apis;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** An error answered in the envelope: errorCode and message. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One group of endpoints. Answers NO_ROUTE for a path it does not serve. */
    interface Api {
        JsonElement call(String host, String path, JsonObject body, Ctx ctx) throws Exception;
    }

    /** The caller of one request. */
    static class Ctx {
        final String user;
        final String device;

        Ctx(String user, String device) {
            this.user = user;
            this.device = device;
        }

        /** The logged-in caller, or the code the app reacts to with its login screen. */
        String uid() {
            if (user == null) throw new ApiError(1000002, "请先登录");
            return user;
        }
    }

    private BackendServer(int port, Reader seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        File files = Files.createTempDirectory("ishow-backend-files").toFile();
        store = new Store(seed, files);
        apis = new Api[]{new UserApi(store), new VideoApi(store), new CrewApi(store)};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized int start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on 127.0.0.1; returns the port bound. seedPath null: stubs/backend/seed.json. */
    public static synchronized int start(int port, String seedPath) throws IOException {
        stop();
        File seed = new File(seedPath != null ? seedPath : DEFAULT_SEED);
        try (Reader reader = seed.exists()
                ? new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)
                : new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            running = new BackendServer(port, reader);
        }
        return running.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The verify code last sent to a phone (the stand-in's SMS), or null. */
    public static String lastVerifyCode(String mobile) {
        Store store = running.store;
        synchronized (store) {
            String[] code = store.verifyCodes.get(mobile);
            return code == null ? null : code[0];
        }
    }

    /** The ad stats received so far (bodies of statistic/stat_ad), oldest first. */
    public static java.util.List<JsonObject> adStats() {
        Store store = running.store;
        synchronized (store) {
            return new java.util.ArrayList<>(store.adStats);
        }
    }

    /** The shares reported so far (bodies of social_interact/add_share), oldest first. */
    public static java.util.List<JsonObject> shares() {
        Store store = running.store;
        synchronized (store) {
            return new java.util.ArrayList<>(store.shares);
        }
    }

    /** The play statistics received so far (bodies of stat_video), oldest first. */
    public static java.util.List<JsonObject> playStats() {
        Store store = running.store;
        synchronized (store) {
            return new java.util.ArrayList<>(store.playStats);
        }
    }

    /** The push token a user last sent (user_center/update_push_token), or null. */
    public static String pushToken(String userIdCode) {
        Store store = running.store;
        synchronized (store) {
            return store.pushTokens.get(userIdCode);
        }
    }

    /** Sets the version system/get_update_version answers with (the seed's is 1.0.0, not forced). */
    public static void setVersion(String version, int forceUpdateFlag) {
        Store store = running.store;
        synchronized (store) {
            store.version.addProperty("version", version);
            store.version.addProperty("forceUpdateFlag", forceUpdateFlag);
        }
    }

    /** Sets the guide images logins hand to new users (registerGuideImageUrlList; the seed's is empty). */
    public static void setRegisterGuideImages(String... urls) {
        Store store = running.store;
        synchronized (store) {
            store.registerGuideImageUrlList = new com.google.gson.JsonArray();
            for (String url : urls) store.registerGuideImageUrlList.add(url);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("ishow backend stand-in on http://127.0.0.1:" + port);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/wx/sns/oauth2/")) {
                send(ex, 200, "application/json", gson.toJson(wx(query(ex))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/cos/") && "PUT".equals(method)) {
                synchronized (store) {
                    store.saveFile(path.substring(1), body);
                }
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/cos/") || path.startsWith("/files/")) {
                serveFile(ex, path.startsWith("/cos/") ? path.substring(1) : path.substring("/files/".length()));
            } else if (path.startsWith("/h5/")) {
                String page = "<html><body><h3>" + path.substring(4) + "</h3></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if ("/vod/upload".equals(path) || "/tool/upload_image".equals(path)) {
                Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                answer(ex, base, () -> {
                    synchronized (store) {
                        return "/vod/upload".equals(path) ? vodUpload(parts) : uploadImage(parts, ctx(ex));
                    }
                });
            } else {
                answer(ex, base, () -> api(ex, path, new String(body, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Work {
        JsonElement run() throws Exception;
    }

    /** Runs one request and answers in the envelope; "{host}" becomes the base URL. */
    private void answer(HttpExchange ex, String base, Work work) throws Exception {
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            JsonElement data = work.run();
            if (data == NO_ROUTE) {
                status = 404;
                throw new ApiError(404, "no such endpoint");
            }
            envelope.addProperty("errorCode", 0);
            envelope.addProperty("message", "");
            envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (ApiError e) {
            envelope.addProperty("errorCode", e.code);
            envelope.addProperty("message", e.getMessage());
        }
        envelope.addProperty("timestamp", Store.now());
        String json = gson.toJson(envelope).replace("{host}", base);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement api(HttpExchange ex, String path, String body) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) return NO_ROUTE;
        String host = "H";
        if (path.startsWith("/ad-server/")) {
            host = "AD";
            path = path.substring("/ad-server".length());
        } else if (path.startsWith("/data-collect-soa/")) {
            host = "ST";
            path = path.substring("/data-collect-soa".length());
        }
        path = path.substring(1);
        JsonObject json = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        if (!signatureOk(json, ex.getRequestHeaders().getFirst("App-Secret"))) {
            throw new ApiError(1000006, "签名错误");
        }
        synchronized (store) {
            Ctx ctx = ctx(ex);
            for (Api api : apis) {
                JsonElement data = api.call(host, path, json, ctx);
                if (data != NO_ROUTE) return data;
            }
        }
        return NO_ROUTE;
    }

    private Ctx ctx(HttpExchange ex) {
        String ticket = ex.getRequestHeaders().getFirst("User-Ticket");
        String uid = ticket == null ? null : store.tickets.get(ticket);
        return new Ctx(uid, ex.getRequestHeaders().getFirst("Mobile-Uuid"));
    }

    // ---- signature ----

    /**
     * As EncryptInterceptor: md5("k1=v1&k2=v2&" sorted by key, or "&" with no keys, + SALT + "&" +
     * millis/100000). The current and the previous time bucket pass.
     */
    static boolean signatureOk(JsonObject body, String secret) {
        if (secret == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : new TreeMap<>(asMap(body)).entrySet()) {
            JsonElement v = e.getValue();
            sb.append(e.getKey()).append('=')
                    .append(v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString()).append('&');
        }
        String origin = (sb.length() == 0 ? "&" : sb.toString()) + SALT + "&";
        long bucket = System.currentTimeMillis() / 100000;
        return secret.equals(md5(origin + bucket)) || secret.equals(md5(origin + (bucket - 1)));
    }

    private static Map<String, JsonElement> asMap(JsonObject o) {
        Map<String, JsonElement> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue());
        return map;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WeChat, uploads, files ----

    /**
     * WeChat's token reply. A code ("<account>.<nonce>", from the WeChat stand-in) is good once and maps to
     * ids derived from its account, as does the refresh token.
     */
    private static JsonObject wx(Map<String, String> q) {
        JsonObject o = new JsonObject();
        // Only code and refresh_token are read here. The appid, secret and grant_type parameters
        // are ignored, and every path under /wx/sns/oauth2/ gets this same reply. WeChat, by
        // contrast, checks the app id on both of its endpoints and the secret on the code
        // exchange, and it handles the access-token and refresh-token endpoints separately.
        String refresh = q.get("refresh_token"), code = q.get("code");
        String h = !Store.empty(refresh) && refresh.startsWith("rt_") ? refresh.substring(3)
                : Store.empty(code) || !WX_CODES_USED.add(code) ? null : md5(code.split("\\.")[0]);
        if (h == null) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return o;
        }
        o.addProperty("access_token", "at_" + md5(h + Store.now()));
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "rt_" + h);
        o.addProperty("openid", "openid_" + h.substring(0, 16));
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", "unionid_" + h.substring(16));
        return o;
    }

    /** /vod/upload: signature from video/get_vod_sign, file parts video and optional cover. */
    private JsonElement vodUpload(Map<String, Part> parts) throws IOException {
        Part sign = parts.get("signature");
        String uid = sign == null ? null : store.vodSigns.get(new String(sign.bytes, StandardCharsets.UTF_8));
        if (uid == null) throw new ApiError(1000006, "签名无效");
        Part video = parts.get("video");
        if (video == null || video.bytes.length == 0) throw new ApiError(1000001, "缺少视频文件");
        String fileId = store.nextId("vod");
        JsonObject data = new JsonObject();
        data.addProperty("fileId", fileId);
        data.addProperty("videoUrl", store.saveFile("vod/" + fileId + ".mp4", video.bytes));
        Part cover = parts.get("cover");
        data.addProperty("coverUrl", cover == null ? null : store.saveFile("vod/" + fileId + ".jpg", cover.bytes));
        JsonObject file = data.deepCopy();
        file.addProperty("userIdCode", uid);
        store.vodFiles.put(fileId, file);
        return data;
    }

    /** tool/upload_image: part imageFile, part type; the key is served at /files/<key>. */
    private JsonElement uploadImage(Map<String, Part> parts, Ctx ctx) throws IOException {
        ctx.uid();
        Part image = parts.get("imageFile");
        if (image == null || image.bytes.length == 0) throw new ApiError(1000001, "缺少图片");
        String type = parts.containsKey("type") ? new String(parts.get("type").bytes, StandardCharsets.UTF_8).trim() : "0";
        String key = "image/" + type + "/" + store.nextId("img") + ".jpg";
        JsonObject data = new JsonObject();
        data.addProperty("imageUrl", store.saveFile(key, image.bytes));
        data.addProperty("imageCosKey", key);
        return data;
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        File f = new File(store.filesDir, URLDecoder.decode(key, "UTF-8"));
        byte[] bytes;
        if (f.isFile() && f.getCanonicalPath().startsWith(store.filesDir.getCanonicalPath())) {
            bytes = Files.readAllBytes(f.toPath());
        } else if (key.startsWith("seed/") && key.matches(".*\\.(jpg|png|mp4|mp3)")) {
            bytes = placeholder(key);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = key.endsWith(".mp4") ? "video/mp4" : key.endsWith(".mp3") ? "audio/mpeg"
                : key.endsWith(".png") || !f.isFile() ? "image/png" : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    /** Seed media have no files: images are a solid colour PNG, other media a bare container header. */
    private static byte[] placeholder(String key) throws IOException {
        if (key.endsWith(".mp4") || key.endsWith(".mp3")) {
            return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        }
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(key.hashCode() & 0xffffff);
        for (int x = 0; x < 90; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing ----

    static class Part {
        String filename;
        byte[] bytes;
    }

    /** Parses multipart/form-data into name -> part. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.filename = attr(headers, "filename");
                int from = headerEnd + 4;
                part.bytes = java.util.Arrays.copyOfRange(body, from, Math.max(from, next - 2));
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
