/*
 * The local server's push path: xz/push/register keeps the device key (the gdid the push gateway
 * assigned) of a device with its push switch and, when signed in, its user, so that the push
 * backend knows where to send. Seed: push.json beside this file ("push_devices").
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

public final class PushPaths {

    private PushPaths() {
    }

    static void register(LocalServer s) {
        s.seed("push.json");
        s.route("xz/push/register", req -> {
            String key = req.require("device_key");
            JSONObject device = null;
            for (Object o : s.store.getJSONArray("push_devices")) {
                if (key.equals(((JSONObject) o).getString("device_key"))) {
                    device = (JSONObject) o;
                }
            }
            if (device == null) {
                device = new JSONObject(true);
                device.put("device_key", key);
                s.store.getJSONArray("push_devices").add(device);
            }
            device.put("push_off", "1".equals(req.param("push_off")) ? 1 : 0);
            device.put("regid", req.has("regid") ? req.param("regid") : "");
            JSONObject user = s.user(req);
            device.put("uid", user != null ? user.getString("id") : "");
            return device;
        });
    }
}
