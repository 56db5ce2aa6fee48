/*
 * The local server's media paths (pictures, GIF and video files of the seed posts, and the signed
 * video URL). Seed: media.json beside this file ("media": name, type, base64 bytes; more "posts"
 * whose imgs/video name these files by path on this server; "comments" of the video post).
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

final class MediaPaths {
    static final String FILE_PATH = "xz/media/file";
    private final LocalServer s;

    private MediaPaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        MediaPaths p = new MediaPaths(s);
        s.seed("media.json");
        s.route(FILE_PATH, p::file);
        s.route("xz/video/signurl", p::signUrl);
    }

    /** The bytes of the stored file "name"; a given sign must be the one signurl made. */
    Object file(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject media = s.find("media", "name", req.require("name"));
        if (req.has("sign") && !req.param("sign").equals(sign(media, req.param("expires")))) {
            throw new LocalServer.ApiError(LocalServer.ERROR_BAD_SIGN, "bad sign");
        }
        return Base64.getDecoder().decode(media.getString("data"));
    }

    /** url: a video file URL of this server; data.url is it signed, valid for an hour. */
    Object signUrl(LocalServer.Request req) throws LocalServer.ApiError {
        String url = req.require("url");
        int at = url.indexOf(FILE_PATH + "?name=");
        if (at < 0) {
            throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "not a media url " + url);
        }
        String name = url.substring(at + FILE_PATH.length() + 6).split("&")[0];
        JSONObject media = s.find("media", "name", name);
        String expires = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        JSONObject data = new JSONObject(true);
        data.put("url", req.baseUrl() + FILE_PATH + "?name=" + name + "&expires=" + expires + "&sign=" + sign(media, expires));
        data.put("expires", Long.parseLong(expires));
        return data;
    }

    /** A reply with this server's file paths made absolute for the request's host. */
    static Object absolute(LocalServer.Request req, Object value) {
        return JSON.parse(JSON.toJSONString(value).replace("\"" + FILE_PATH, "\"" + req.baseUrl() + FILE_PATH));
    }

    private String sign(JSONObject media, String expires) {
        return LocalServer.md5(media.getString("name") + expires + s.store.getString("media_sign_salt"));
    }
}
