/*
 * The local server's update paths: the files of app releases. Seed: browser.json beside this file
 * ("app_releases": version_code, version, text (HTML), name, base64 data). A release is offered by
 * xz/setting and xz/update (settings.app_version) once published with release(...), as the maker's
 * release console would; its download_url names FILE_HOST, which clients reach with this server as
 * their HTTP proxy (the app checks update links against a pattern without a port).
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;

public final class BrowserPaths {
    static final String FILE_PATH = "xz/update/file";
    public static final String FILE_HOST = "download.xianzhi.example";

    private BrowserPaths() {
    }

    static void register(LocalServer s) {
        s.seed("browser.json");
        s.route(FILE_PATH, req -> Base64.getDecoder().decode(s.find("app_releases", "name", req.require("name")).getString("data")));
    }

    /** Makes the release of that version code the one xz/setting and xz/update offer. */
    public static void release(LocalServer s, int versionCode) throws Exception {
        synchronized (s.store) {
            JSONObject release = s.find("app_releases", "version_code", String.valueOf(versionCode));
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(release.getString("data")))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            JSONObject version = new JSONObject(true);
            version.put("version_code", versionCode);
            version.put("md5", md5.toString());
            version.put("version", release.getString("version"));
            version.put("text", release.getString("text"));
            version.put("download_url", "http://" + FILE_HOST + "/" + FILE_PATH + "?name=" + release.getString("name"));
            s.store.getJSONObject("settings").put("app_version", version);
        }
    }
}
