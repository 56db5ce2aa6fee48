/*
 * Sign-in paths of the local server (see LocalServer). The account server's own paths
 * (2/account/login, 2/account/login_smsverify) answer in that server's JSON, not the API
 * envelope: a login is {status:1, uid, gsid, user}; a refusal is {status:0, message, error_code,
 * errno:-200, errmsg}; an account that must confirm a phone first gets errno -1007 with its phone
 * list and a retcode; login_smsverify "sends" a 6-digit code (kept in "sms_outbox", the phone's
 * inbox) and the account_safe login with that code signs in. Credentials: access_token (a user's
 * token), wechat_code ("wechat_codes": code -> user_id, as the WeChat server would resolve it),
 * alt (a user's alt ticket). 2/account/bind_third_phone sends a code to the phone of a third-party
 * sign-in ({number, msg}); register/checkcode checks a phone's last code and opens a registration
 * ("registrations": fid, phone; reply {fid, msg}). App path: xz/subject/navigation (the first-login
 * guide's two pages of "guide_pages"; followed/push_notice as FeedPaths keeps them). Seed: account.json.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public final class AccountPaths {
    private static final String[] USER_FIELDS = {"id", "screen_name", "profile_image_url", "avatar_hd",
            "avatar_large", "description", "is_vip", "h5_url"};
    private final LocalServer s;
    private final Random random = new Random();

    private AccountPaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        AccountPaths p = new AccountPaths(s);
        s.seed("account.json");
        s.route("2/account/login", p::login);
        s.route("2/account/login_smsverify", p::smsVerify);
        s.route("2/account/bind_third_phone", p::bindThirdPhone);
        s.route("register/checkcode", p::checkCode);
        s.route("xz/subject/navigation", p::navigation);
    }

    /** The text of the last SMS sent to phone (what the person reads on the phone), or null. */
    public static String lastSms(LocalServer s, String phone) {
        synchronized (s.store) {
            String text = null;
            for (Object o : s.store.getJSONArray("sms_outbox")) {
                if (phone.equals(((JSONObject) o).getString("phone"))) {
                    text = ((JSONObject) o).getString("text");
                }
            }
            return text;
        }
    }

    /** Signs in with a credential, or (loginMethod=account_safe) with the SMS code of a retcode. */
    Object login(LocalServer.Request req) {
        try {
            JSONObject user;
            if ("account_safe".equals(req.param("loginMethod"))) {
                JSONObject check = s.find("account_verifications", "retcode", req.require("retcode"));
                String sms = req.has("smsverifycode") ? req.param("smsverifycode") : req.require("code");
                if (check.getString("sms") == null || !check.getString("sms").equals(sms)) {
                    throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "验证码错误");
                }
                s.store.getJSONArray("account_verifications").remove(check);
                user = s.find("users", "id", check.getString("user_id"));
            } else {
                if (req.has("access_token")) {
                    user = s.find("users", "token", req.param("access_token"));
                } else if (req.has("wechat_code")) {
                    user = s.find("users", "id", s.find("wechat_codes", "code", req.param("wechat_code")).getString("user_id"));
                } else {
                    user = s.find("users", "alt", req.require("alt"));
                }
                JSONArray phones = user.getJSONArray("safe_phones");
                if (phones != null && !phones.isEmpty()) {
                    return askForVerification(user, phones);
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("status", 1);
            reply.put("uid", user.getString("id"));
            reply.put("gsid", user.getString("gsid"));
            reply.put("user", publicUser(user));
            return raw(reply);
        } catch (LocalServer.ApiError e) {
            return refusal(e);
        }
    }

    private Object askForVerification(JSONObject user, JSONArray phones) {
        JSONObject check = new JSONObject(true);
        check.put("retcode", UUID.randomUUID().toString().replace("-", ""));
        check.put("user_id", user.getString("id"));
        s.store.getJSONArray("account_verifications").add(check);
        JSONObject first = phones.getJSONObject(0);
        JSONObject reply = new JSONObject(true);
        reply.put("status", 0);
        reply.put("errno", -1007);
        reply.put("errmsg", "请验证手机");
        reply.put("phone_list", phones.toJSONString());
        reply.put("phone", first.getString("phone"));
        reply.put("code", first.getString("code"));
        reply.put("retcode", check.getString("retcode"));
        reply.put("msgverify", 1);
        return raw(reply);
    }

    /** Sends a new 6-digit code to the account's phone named by code, for the retcode's check. */
    Object smsVerify(LocalServer.Request req) {
        try {
            JSONObject check = s.find("account_verifications", "retcode", req.require("retcode"));
            String code = req.require("code");
            JSONObject phone = null;
            for (Object o : s.find("users", "id", check.getString("user_id")).getJSONArray("safe_phones")) {
                if (code.equals(((JSONObject) o).getString("code"))) {
                    phone = (JSONObject) o;
                }
            }
            if (phone == null) {
                throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "unknown code " + code);
            }
            JSONObject reply = sendSms(phone.getString("phone"));
            check.put("sms", lastSms(s, phone.getString("phone")));
            reply.put("sendsms", true);
            reply.put("cfrom", "");
            return raw(reply);
        } catch (LocalServer.ApiError e) {
            return refusal(e);
        }
    }

    /** Sends the phone a code for binding it to a third-party (thirdsource) sign-in. */
    Object bindThirdPhone(LocalServer.Request req) {
        try {
            req.require("thirdsource");
            return raw(sendSms(req.require("phone")));
        } catch (LocalServer.ApiError e) {
            return refusal(e);
        }
    }

    /** Checks smscode against the last code sent to phone; a right one opens a registration (fid). */
    Object checkCode(LocalServer.Request req) {
        try {
            String phone = req.require("phone");
            if (!req.require("smscode").equals(lastSms(s, phone))) {
                throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "验证码错误");
            }
            JSONObject registration = new JSONObject(true);
            registration.put("fid", UUID.randomUUID().toString().replace("-", ""));
            registration.put("phone", phone);
            s.store.getJSONArray("registrations").add(registration);
            JSONObject reply = new JSONObject(true);
            reply.put("fid", registration.getString("fid"));
            reply.put("msg", "验证码正确");
            return raw(reply);
        } catch (LocalServer.ApiError e) {
            return refusal(e);
        }
    }

    /** Sends the phone a new 6-digit code (kept in "sms_outbox", the phone's inbox); the reply {number, msg}. */
    private JSONObject sendSms(String phone) {
        JSONObject message = new JSONObject(true);
        message.put("phone", phone);
        message.put("text", String.format("%06d", random.nextInt(1000000)));
        s.store.getJSONArray("sms_outbox").add(message);
        JSONObject reply = new JSONObject(true);
        reply.put("number", phone);
        reply.put("msg", "验证码已发送");
        return reply;
    }

    /** The guide's pages of topic cards, followed and push_notice for the signed-in user. */
    Object navigation(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = s.user(req);
        String me = user != null ? user.getString("id") : null;
        JSONArray pages = new JSONArray();
        for (Object page : s.store.getJSONArray("guide_pages")) {
            JSONArray cards = new JSONArray();
            for (Object cardId : (JSONArray) page) {
                JSONObject topic = s.find("topics", "cardid", (String) cardId);
                JSONObject card = new JSONObject(true);
                for (String key : new String[] {"cardid", "cover", "title", "url", "oid"}) {
                    card.put(key, topic.get(key));
                }
                card.put("followed", me != null && topic.getJSONArray("followers").contains(me));
                JSONArray subscribers = topic.getJSONArray("push_users");
                card.put("push_notice", me != null && subscribers != null && subscribers.contains(me));
                cards.add(card);
            }
            pages.add(cards);
        }
        return pages;
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject out = new JSONObject(true);
        for (String key : USER_FIELDS) {
            out.put(key, user.get(key));
        }
        return out;
    }

    private static byte[] refusal(LocalServer.ApiError e) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 0);
        reply.put("message", e.getMessage());
        reply.put("error_code", e.code);
        reply.put("errno", -200);
        reply.put("errmsg", e.getMessage());
        return raw(reply);
    }

    /** The account server's JSON as it is (non-ASCII escaped, as the bytes go without a charset). */
    private static byte[] raw(JSONObject reply) {
        return JSON.toJSONString(reply, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.US_ASCII);
    }
}
