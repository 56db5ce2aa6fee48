/*
 * Local replacement for the app's API server (the real one can't be had). It listens on
 * 127.0.0.1 only, keeps an in-memory store seeded from data.json beside this file (read from the
 * class path) and computes every reply from the store and the request, in the envelope the app
 * checks: {"status":1,"message":"ok","data":...}, or status 0 with a message and error_code.
 * Each path has one handler method; add a path with one route(...) line and one method. An area's
 * paths may stand in a class of their own (XxxPaths.register(this) in the constructor), with their
 * seed data in a file of their own merged by seed(...).
 * Paths under interface/sdk/ are the ad SDK's server (com.weibo.mobileads), a plain stand-in
 * that answers in that SDK's own JSON (see adFetch).
 * In-process: int port = new LocalServer().start(0); ... stop(). Alone: java localserver.LocalServer [port].
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class LocalServer {

    static final int ERROR_MISSING_PARAM = 10001;
    static final int ERROR_UNKNOWN_ID = 10002;
    static final int ERROR_BAD_SIGN = 10003;
    static final int ERROR_UNKNOWN_PATH = 10404;

    private static final String IMAGE_PATH = "xz/multimedia/emoticons/img/";
    /** The ad SDK's server (a plain stand-in): its replies are its own JSON, not the envelope. */
    private static final String AD_PATH = "interface/sdk/";

    /** The store: the parsed data file, changed by the requests. */
    final JSONObject store;
    /** The feed paths, whose post and topic shapes other paths reuse. */
    FeedPaths feed;
    /** The last id newId gave, per collection. */
    private final Map<String, Long> givenIds = new HashMap<String, Long>();
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private HttpServer server;

    public LocalServer() {
        store = loadStore();
        route("xz/setting", this::setting);
        route("xz/update", this::update);
        route("xz/user/refreshtoken", this::refreshToken);
        route("xz/log/localaction", this::localAction);
        route("xz/multimedia/emoticons", this::emoticons);
        PushPaths.register(this);
        BrowserPaths.register(this);
        AccountPaths.register(this);
        TopicPaths.register(this);
        FeedPaths.register(this);
        ProfilePaths.register(this);
        DiscoverPaths.register(this);
        DetailPaths.register(this);
        MediaPaths.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = new LocalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("local server on http://127.0.0.1:" + port + "/");
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- paths ----------------------------------------------------------------------------

    /**
     * App settings: update info, the splash ad ({type, title, jump_url, duration, download_url}, its
     * image on this server) and the attendance flags.
     */
    Object setting(Request req) {
        JSONObject settings = store.getJSONObject("settings");
        JSONObject data = new JSONObject(true);
        data.put("app_version", settings.get("app_version"));
        JSONObject ads = (JSONObject) settings.getJSONObject("ads").clone();
        ads.remove("image");
        ads.put("download_url", absolute(req, ads.getString("download_url")));
        data.put("ads", ads);
        data.put("mycenter_attendance", settings.get("mycenter_attendance"));
        data.put("new_user_navigation_attendance", settings.get("new_user_navigation_attendance"));
        data.put("attendance", settings.get("attendance"));
        data.put("attendance_close_channels", settings.get("attendance_close_channels"));
        return data;
    }

    /** The newest app version. */
    Object update(Request req) {
        return store.getJSONObject("settings").get("app_version");
    }

    /**
     * type=refresh_token with a known refresh_token, or type=refresh_gsid with a known gsid (or
     * token): the user gets a new gsid and token. The earlier gsid stays valid beside the new one
     * until its expiry (30 days from when it was given), for requests already sent with it.
     */
    Object refreshToken(Request req) throws ApiError {
        String type = req.require("type");
        JSONObject user;
        if ("refresh_token".equals(type)) {
            user = find("users", "refresh_token", req.require("refresh_token"));
        } else if ("refresh_gsid".equals(type)) {
            user = user(req);
            if (user == null) {
                throw new ApiError(ERROR_MISSING_PARAM, "missing parameter token");
            }
        } else {
            throw new ApiError(ERROR_UNKNOWN_ID, "unknown type " + type);
        }
        String stamp = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        user.put("earlier_gsid", user.getString("gsid"));
        user.put("earlier_expires", user.containsKey("expires") ? user.getLongValue("expires") : now + 30 * 24 * 3600);
        user.put("expires", now + 30 * 24 * 3600);
        user.put("gsid", "gsid_" + stamp);
        user.put("token", "token_" + stamp);
        JSONObject data = new JSONObject(true);
        data.put("uid", user.getString("id"));
        data.put("gsid", user.getString("gsid"));
        data.put("access_token", user.getString("token"));
        data.put("refresh_token", user.getString("refresh_token"));
        data.put("expires", user.getLongValue("expires"));
        return data;
    }

    /** Stores the posted action logs and adds their counts to the per-action totals. */
    Object localAction(Request req) throws ApiError {
        JSONArray logs;
        try {
            logs = JSON.parseArray(req.require("action_logs"));
        } catch (RuntimeException e) {
            throw new ApiError(ERROR_UNKNOWN_ID, "action_logs is not a JSON array");
        }
        JSONObject totals = store.getJSONObject("action_counts");
        if (totals == null) {
            totals = new JSONObject(true);
            store.put("action_counts", totals);
        }
        for (int i = 0; i < logs.size(); i++) {
            JSONObject log = logs.getJSONObject(i);
            store.getJSONArray("action_logs").add(log);
            String action = log.getString("action");
            totals.put(action, totals.getIntValue(action) + log.getIntValue("cnt"));
        }
        JSONObject data = new JSONObject(true);
        data.put("received", logs.size());
        data.put("action_counts", totals);
        return data;
    }

    /**
     * The emoticon set for source=xz_face; facesign must be hash(ts + salt). Each entry's url
     * points at its image on this server.
     */
    Object emoticons(Request req) throws ApiError {
        if (!"xz_face".equals(req.require("source"))) {
            throw new ApiError(ERROR_UNKNOWN_ID, "unknown source " + req.param("source"));
        }
        String ts = req.require("ts");
        if (!md5(ts + store.getString("face_sign_salt")).equals(req.require("facesign"))) {
            throw new ApiError(ERROR_BAD_SIGN, "bad facesign");
        }
        JSONObject set = store.getJSONObject("emoticons");
        JSONArray list = new JSONArray();
        for (Object o : set.getJSONArray("list")) {
            JSONObject emoticon = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("chs", emoticon.get("chs"));
            item.put("cht", emoticon.get("cht"));
            item.put("type", emoticon.get("type"));
            item.put("png", emoticon.get("png"));
            item.put("gif", emoticon.get("gif"));
            String file = emoticon.getString("png").isEmpty() ? emoticon.getString("gif") : emoticon.getString("png");
            item.put("url", req.baseUrl() + IMAGE_PATH + file);
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("is_new", set.getBooleanValue("is_new"));
        data.put("list", list);
        return data;
    }

    /** The image bytes of the emoticon named by the last path segment. */
    byte[] emoticonImage(String name) throws ApiError {
        for (Object o : store.getJSONObject("emoticons").getJSONArray("list")) {
            JSONObject emoticon = (JSONObject) o;
            if (name.equals(emoticon.getString("png")) || name.equals(emoticon.getString("gif"))) {
                return Base64.getDecoder().decode(emoticon.getString("image"));
            }
        }
        throw new ApiError(ERROR_UNKNOWN_ID, "unknown image " + name);
    }

    // ---- ad SDK server (com.weibo.mobileads) ------------------------------------------------

    /**
     * The SDK's fetch and stats upload: adds the counters posted in "action" to ad_sdk.stats
     * (per adid) and answers the SDK settings plus the ads of the posted posids, their relative
     * URLs made absolute on this server.
     */
    JSONObject adFetch(Request req) throws ApiError {
        JSONObject adSdk = store.getJSONObject("ad_sdk");
        List<String> posIds = Arrays.asList(req.require("posid").split(","));
        if (req.has("action")) {
            JSONArray actions;
            try {
                actions = JSON.parseArray(req.param("action"));
            } catch (RuntimeException e) {
                throw new ApiError(ERROR_UNKNOWN_ID, "action is not a JSON array");
            }
            JSONObject stats = adSdk.getJSONObject("stats");
            for (Object o : actions) {
                JSONObject action = (JSONObject) o;
                JSONObject counts = stats.getJSONObject(action.getString("adid"));
                if (counts == null) {
                    counts = new JSONObject(true);
                    stats.put(action.getString("adid"), counts);
                }
                for (String key : new String[] {"displaycount", "clickcount", "close"}) {
                    counts.put(key, counts.getIntValue(key) + action.getIntValue(key));
                }
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.putAll(adSdk.getJSONObject("settings"));
        JSONArray ads = new JSONArray();
        for (Object o : adSdk.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (posIds.contains(ad.getString("posid"))) {
                JSONObject item = (JSONObject) ad.clone();
                item.remove("image");
                item.put("imageurl", absolute(req, ad.getString("imageurl")));
                item.put("adurl", absolute(req, ad.getString("adurl")));
                JSONArray rects = new JSONArray();
                for (Object r : ad.getJSONArray("click_rects") == null ? new JSONArray() : ad.getJSONArray("click_rects")) {
                    JSONObject rect = (JSONObject) ((JSONObject) r).clone();
                    rect.put("click_url", absolute(req, rect.getString("click_url")));
                    rects.add(rect);
                }
                item.put("click_rects", rects);
                ads.add(item);
            }
        }
        reply.put("ads", ads);
        return reply;
    }

    /** A store URL without a scheme is a path on this server. */
    private static String absolute(Request req, String url) {
        return url == null || url.isEmpty() || url.contains("://") ? url : req.baseUrl() + url;
    }

    /** The image of the ad whose imageurl is this path. */
    byte[] adImage(String path) throws ApiError {
        for (Object o : store.getJSONObject("ad_sdk").getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (path.equals(ad.getString("imageurl"))) {
                return Base64.getDecoder().decode(ad.getString("image"));
            }
        }
        throw new ApiError(ERROR_UNKNOWN_ID, "unknown image " + path);
    }

    /** The landing page of the ad whose adurl is this path. */
    byte[] adPage(String path) throws ApiError {
        for (Object o : store.getJSONObject("ad_sdk").getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (path.equals(ad.getString("adurl"))) {
                return ("<html><body><h1>" + ad.getString("adword") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new ApiError(ERROR_UNKNOWN_ID, "unknown page " + path);
    }

    private void serveAd(HttpExchange exchange, Request req) throws IOException {
        try {
            synchronized (store) {
                if (req.path.equals(AD_PATH + "sdkad.php")) {
                    send(exchange, 200, "application/json;charset=UTF-8",
                            adFetch(req).toJSONString().getBytes(StandardCharsets.UTF_8));
                } else if (req.path.startsWith(AD_PATH + "adimg/")) {
                    send(exchange, 200, "image/png", adImage(req.path));
                } else if (req.path.startsWith(AD_PATH + "adpage/")) {
                    send(exchange, 200, "text/html;charset=UTF-8", adPage(req.path));
                } else {
                    throw new ApiError(ERROR_UNKNOWN_PATH, "unknown path " + req.path);
                }
            }
        } catch (ApiError e) {
            send(exchange, 404, "application/json;charset=UTF-8", error(e));
        }
    }

    // ---- frame ----------------------------------------------------------------------------

    interface Handler {
        Object handle(Request req) throws ApiError;
    }

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Method, path (no leading slash), query and form parameters, and the Host header. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final String host;
        /** The raw body of an application/octet-stream request, else null. */
        byte[] body;

        Request(String method, String path, Map<String, String> params, String host) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.host = host;
        }

        boolean has(String name) {
            String value = params.get(name);
            return value != null && !value.isEmpty();
        }

        String param(String name) {
            return params.get(name);
        }

        String require(String name) throws ApiError {
            if (!has(name)) {
                throw new ApiError(ERROR_MISSING_PARAM, "missing parameter " + name);
            }
            return params.get(name);
        }

        String baseUrl() {
            return "http://" + host + "/";
        }
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * The signed-in user of the request (gsid, a refreshed user's earlier gsid until its expiry, or
     * token before the gsid is known), null for a guest; an unknown session is an error.
     */
    JSONObject user(Request req) throws ApiError {
        if (req.has("gsid")) {
            for (Object o : store.getJSONArray("users")) {
                JSONObject user = (JSONObject) o;
                if (req.param("gsid").equals(user.getString("earlier_gsid"))
                        && user.getLongValue("earlier_expires") > System.currentTimeMillis() / 1000) {
                    return user;
                }
            }
            return find("users", "gsid", req.param("gsid"));
        }
        return req.has("token") ? find("users", "token", req.param("token")) : null;
    }

    /** The signed-in user's id; a guest's request is refused as the session parameter missing. */
    String me(Request req) throws ApiError {
        JSONObject user = user(req);
        if (user == null) {
            throw new ApiError(ERROR_MISSING_PARAM, "missing parameter gsid");
        }
        return user.getString("id");
    }

    /** The signed-in user's id, null for a guest or an unknown session. */
    String meOrNull(Request req) {
        try {
            JSONObject user = user(req);
            return user != null ? user.getString("id") : null;
        } catch (ApiError e) {
            return null;
        }
    }

    /** A new id for the collection's field: above floor, above every id it holds and every id given before, so none is given twice. */
    long newId(String collection, String field, long floor) {
        long id = Math.max(floor, givenIds.getOrDefault(collection, 0L));
        for (Object o : store.getJSONArray(collection)) {
            id = Math.max(id, FeedPaths.number(((JSONObject) o).getString(field)));
        }
        givenIds.put(collection, id + 1);
        return id + 1;
    }

    /** The first element of a store collection whose field equals value; unknown ids are errors. */
    JSONObject find(String collection, String field, String value) throws ApiError {
        for (Object o : store.getJSONArray(collection)) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(field))) {
                return item;
            }
        }
        throw new ApiError(ERROR_UNKNOWN_ID, "unknown " + field + " " + value);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<String, String>();
            byte[] raw = null;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(readAll(exchange.getRequestBody()), contentType, params);
            } else if (contentType != null && contentType.startsWith("application/octet-stream")) {
                raw = readAll(exchange.getRequestBody()); // an upload chunk (TopicPaths), kept as bytes
            } else {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request req = new Request(exchange.getRequestMethod(), path, params, host);
            req.body = raw;
            if (path.startsWith(AD_PATH)) {
                serveAd(exchange, req);
                return;
            }
            if (path.startsWith(IMAGE_PATH)) {
                try {
                    JSONObject ads = store.getJSONObject("settings").getJSONObject("ads");
                    send(exchange, 200, "image/png", path.equals(ads.getString("download_url"))
                            ? Base64.getDecoder().decode(ads.getString("image"))
                            : emoticonImage(path.substring(IMAGE_PATH.length())));
                } catch (ApiError e) {
                    send(exchange, 404, "application/json;charset=UTF-8", error(e));
                }
                return;
            }
            Handler handler = routes.get(path);
            byte[] body;
            if (handler == null) {
                body = error(new ApiError(ERROR_UNKNOWN_PATH, "unknown path " + path));
            } else {
                try {
                    Object data;
                    synchronized (store) {
                        data = handler.handle(req);
                    }
                    if (data instanceof byte[]) { // a file's bytes (MediaPaths), sent as they are
                        exchange.getResponseHeaders().set("accept-length", String.valueOf(((byte[]) data).length));
                        send(exchange, 200, "application/octet-stream", (byte[]) data);
                        return;
                    }
                    JSONObject envelope = new JSONObject(true);
                    envelope.put("status", 1);
                    envelope.put("message", "ok");
                    envelope.put("data", MediaPaths.absolute(req, data));
                    body = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
                } catch (ApiError e) {
                    body = error(e);
                }
            }
            send(exchange, 200, "application/json;charset=UTF-8", body);
        } finally {
            exchange.close();
        }
    }

    private static byte[] error(ApiError e) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("status", 0);
        envelope.put("message", e.getMessage());
        envelope.put("error_code", e.code);
        return envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Each part's body, read as UTF-8 text, under its form-data name (as com.sina.weibo.net's
     * HttpEngine writes them: "--boundary", headers, a blank line, the body, CRLF).
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            into.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject loadStore() {
        return readJson("data.json");
    }

    private static JSONObject readJson(String file) {
        try (InputStream in = LocalServer.class.getResourceAsStream(file)) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read localserver/" + file, e);
        }
    }

    /** Merges a seed file beside this class into the store: its lists are appended, other values set. */
    void seed(String file) {
        JSONObject more = readJson(file);
        for (Map.Entry<String, Object> e : more.entrySet()) {
            Object have = store.get(e.getKey());
            if (have instanceof JSONArray && e.getValue() instanceof JSONArray) {
                ((JSONArray) have).addAll((JSONArray) e.getValue());
            } else {
                store.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A time as the app shows it, "MM-dd HH:mm", in the one zone of every reply (the app's home zone). */
    static String time(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(seconds * 1000));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
