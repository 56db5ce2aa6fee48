/*
 * Profile paths of the local server (see LocalServer): the signed-in user, sign-in status, unread
 * notice counts, comment and like notices, own/followed topics (with delete), liked posts, and
 * another user's card and topic lists. Store: "users" (+ gender, verified_reason), "topics"
 * (user_id = owner, "followers" = user ids, "push_users" = user ids with push on), "posts"
 * ("likes" = user ids), "comments" (reply_to = user id answered), "friendships" ({uid, ouid}:
 * uid follows ouid), "signins" (per user id {is_signin, total, text}), "notice_read" (per user
 * id {comment, like}: time of the newest notice read).
 * A comment notice is a comment by another user on one's post or answering one; a like notice is
 * another user's like of one's post, at the time the post's "like_times" keeps for the liker
 * (the post's own time for a like made before it kept one). Pages are cut by since_id, the
 * offset of the next item, "-1" at the end. The signed-in user is the one whose gsid (or token)
 * the request carries.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ProfilePaths {
    static final int PAGE = 10;
    private final LocalServer s;

    private ProfilePaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        ProfilePaths p = new ProfilePaths(s);
        s.seed("profile.json");
        s.route("xz/user/profile", p::profile);
        s.route("xz/user/initstatus", p::initStatus);
        s.route("xz/user/unread", p::unread);
        s.route("xz/user/message", p::message);
        s.route("xz/user/subject_own", req -> p.ownTopics(req, s.me(req), true));
        s.route("xz/user/subject_follow", req -> p.followedTopics(req, s.me(req)));
        s.route("xz/user/subject_delete", p::deleteTopic);
        s.route("xz/user/like", p::likes);
        s.route("xz/friendship/userinfo", p::userInfo);
        s.route("xz/friendship/subject_own", req -> p.ownTopics(req, p.user(req.require("user_id")).getString("id"), false));
        s.route("xz/friendship/subject_follow", req -> p.followedTopics(req, p.user(req.require("user_id")).getString("id")));
    }

    /** The signed-in user. */
    Object profile(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject u = user(s.me(req));
        JSONObject o = userJson(u.getString("id"));
        o.put("is_vip", u.getIntValue("is_vip") == 1);
        o.put("h5_url", u.get("h5_url"));
        return o;
    }

    /** The signed-in user's sign-in status (signed today, days, text). */
    Object initStatus(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject signin = s.store.getJSONObject("signins").getJSONObject(s.me(req));
        JSONObject data = new JSONObject(true);
        data.put("signin", signin == null ? notSigned() : signin);
        return data;
    }

    private static JSONObject notSigned() {
        JSONObject o = new JSONObject(true);
        o.put("is_signin", false);
        o.put("total", 0);
        o.put("text", "");
        return o;
    }

    /** Notices newer than the last read ones, and the fans/follow counts. */
    Object unread(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject data = new JSONObject(true);
        data.put("comment", countNewer(commentNotices(me), readMark(me, "comment")));
        data.put("attitude", countNewer(likeNotices(me), readMark(me, "like")));
        data.put("fans_count", String.valueOf(fans(me).size()));
        data.put("follow_count", String.valueOf(follows(me).size()));
        return data;
    }

    /** Comment (type=comment) or like (type=like) notices, newest first; the first page marks them read. */
    Object message(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        String type = req.require("type");
        List<JSONObject> all;
        if ("comment".equals(type)) {
            all = commentNotices(me);
        } else if ("like".equals(type)) {
            all = likeNotices(me);
        } else {
            throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "unknown type " + type);
        }
        int from = offset(req);
        if (from == 0 && !all.isEmpty()) {
            readMarks(me).put(type, all.get(0).getLongValue("at"));
        }
        JSONArray messages = new JSONArray();
        for (JSONObject n : page(all, from)) {
            JSONObject m = (JSONObject) n.clone();
            m.remove("at");
            messages.add(m);
        }
        JSONObject data = new JSONObject(true);
        data.put("since_id", next(all, from));
        data.put("messages", messages);
        return data;
    }

    /** Topics owned by uid; for the signed-in user also the contribute quota (TopicPaths.quota). */
    Object ownTopics(LocalServer.Request req, String uid, boolean withQuota) throws LocalServer.ApiError {
        String me = s.meOrNull(req);
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("topics")) {
            if (uid.equals(((JSONObject) o).getString("user_id"))) {
                own.add(0, (JSONObject) o);
            }
        }
        JSONObject data = topicPage(req, own, me);
        if (withQuota) {
            data.put("contribute", TopicPaths.quota(s, uid));
        }
        return data;
    }

    /** Topics uid follows. */
    Object followedTopics(LocalServer.Request req, String uid) throws LocalServer.ApiError {
        List<JSONObject> followed = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("topics")) {
            JSONArray followers = ((JSONObject) o).getJSONArray("followers");
            if (followers != null && followers.contains(uid)) {
                followed.add((JSONObject) o);
            }
        }
        return topicPage(req, followed, s.meOrNull(req));
    }

    /** Deletes a topic the signed-in user owns, with its posts. */
    Object deleteTopic(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        if (!me.equals(topic.getString("user_id"))) {
            throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "not your topic " + topic.getString("cardid"));
        }
        s.store.getJSONArray("topics").remove(topic);
        for (Iterator<Object> it = s.store.getJSONArray("posts").iterator(); it.hasNext(); ) {
            if (topic.getString("cardid").equals(((JSONObject) it.next()).getString("cardid"))) {
                it.remove();
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("cardid", topic.getString("cardid"));
        return data;
    }

    /** Posts the signed-in user likes, as feed cards, newest first. */
    Object likes(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        List<JSONObject> liked = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("posts")) {
            JSONArray likes = ((JSONObject) o).getJSONArray("likes");
            if (likes != null && likes.contains(me)) {
                liked.add(0, (JSONObject) o);
            }
        }
        int from = offset(req);
        JSONArray cards = new JSONArray();
        for (JSONObject post : page(liked, from)) {
            JSONObject card = new JSONObject(true);
            card.put("card_type", 13);
            card.put("mblog", mblog(post, me));
            card.put("cardinfo", topicCard(s.find("topics", "cardid", post.getString("cardid")), me));
            cards.add(card);
        }
        JSONObject data = new JSONObject(true);
        data.put("since_id", next(liked, from));
        data.put("cards", cards);
        return data;
    }

    /** Another user's card, looked up by nickname. */
    Object userInfo(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject u = s.find("users", "screen_name", req.require("nickname"));
        String id = u.getString("id");
        String me = s.meOrNull(req);
        JSONObject o = userJson(id);
        o.put("verified_reason", u.getString("verified_reason") == null ? "" : u.getString("verified_reason"));
        o.put("gender", u.getString("gender") == null ? "" : u.getString("gender"));
        o.put("followers_count_str", String.valueOf(fans(id).size()));
        o.put("friends_count", follows(id).size());
        o.put("followed", me != null && follows(me).contains(id));
        o.put("subject_own", ((JSONObject) ownTopics(req, id, false)).getIntValue("total"));
        o.put("subject_followed", ((JSONObject) followedTopics(req, id)).getIntValue("total"));
        o.put("scheme_url", "sinaweibo://userinfo?uid=" + id);
        o.put("h5_url", u.get("h5_url"));
        return o;
    }

    // ---- notices --------------------------------------------------------------------------

    private List<JSONObject> commentNotices(String me) throws LocalServer.ApiError {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            JSONObject post = postOrNull(c.getString("mid"));
            if (post == null || me.equals(c.getString("user_id"))
                    || !(me.equals(post.getString("user_id")) || me.equals(c.getString("reply_to")))) {
                continue;
            }
            JSONObject n = new JSONObject(true);
            n.put("at", c.getLongValue("time"));
            n.put("id", Long.parseLong(c.getString("id")));
            n.put("rootid", Long.parseLong(c.containsKey("rootid") ? c.getString("rootid") : c.getString("id")));
            n.put("text", c.get("text"));
            n.put("time", LocalServer.time(c.getLongValue("time")));
            n.put("user", userJson(c.getString("user_id")));
            JSONArray likes = c.getJSONArray("likes");
            n.put("like_count", likes == null ? 0 : likes.size());
            n.put("liked", likes != null && likes.contains(me));
            n.put("mblog_id", Long.parseLong(post.getString("mid")));
            n.put("jump_type", c.containsKey("rootid") && !c.getString("rootid").equals(c.getString("id")) ? "comment" : "mblog");
            n.put("mblog", mblog(post, me));
            JSONObject origin = new JSONObject(true);
            origin.put("text", post.get("text"));
            n.put("origin", origin);
            out.add(n);
        }
        return newestFirst(out);
    }

    private List<JSONObject> likeNotices(String me) throws LocalServer.ApiError {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("posts")) {
            JSONObject post = (JSONObject) o;
            JSONArray likes = post.getJSONArray("likes");
            if (likes == null || !me.equals(post.getString("user_id"))) {
                continue;
            }
            for (Object liker : likes) {
                if (me.equals(liker)) {
                    continue;
                }
                JSONObject times = post.getJSONObject("like_times");
                long at = times != null && times.containsKey(liker) ? times.getLongValue((String) liker) : post.getLongValue("time");
                JSONObject n = new JSONObject(true);
                n.put("at", at);
                n.put("id", Long.parseLong(post.getString("mid") + liker));
                n.put("text", "赞了你的内容");
                n.put("time", LocalServer.time(at));
                n.put("user", userJson((String) liker));
                n.put("mblog_id", Long.parseLong(post.getString("mid")));
                n.put("jump_type", "mblog");
                n.put("mblog", mblog(post, me));
                JSONObject origin = new JSONObject(true);
                origin.put("text", post.get("text"));
                n.put("origin", origin);
                out.add(n);
            }
        }
        return newestFirst(out);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> Long.compare(b.getLongValue("at"), a.getLongValue("at")));
        return list;
    }

    private static int countNewer(List<JSONObject> notices, long mark) {
        int n = 0;
        for (JSONObject o : notices) {
            if (o.getLongValue("at") > mark) {
                n++;
            }
        }
        return n;
    }

    private JSONObject readMarks(String me) {
        JSONObject all = s.store.getJSONObject("notice_read");
        JSONObject mine = all.getJSONObject(me);
        if (mine == null) {
            mine = new JSONObject(true);
            all.put(me, mine);
        }
        return mine;
    }

    private long readMark(String me, String type) {
        return readMarks(me).getLongValue(type);
    }

    // ---- shapes ---------------------------------------------------------------------------

    private JSONObject topicPage(LocalServer.Request req, List<JSONObject> topics, String me) {
        int from = offset(req);
        JSONArray cardlist = new JSONArray();
        for (JSONObject topic : page(topics, from)) {
            cardlist.add(topicCard(topic, me));
        }
        JSONObject data = new JSONObject(true);
        data.put("since_id", next(topics, from));
        data.put("total", topics.size());
        data.put("cardlist", cardlist);
        return data;
    }

    /** A topic as TopicCardInfo reads it. */
    private static JSONObject topicCard(JSONObject topic, String me) {
        JSONObject card = new JSONObject(true);
        for (String key : new String[] {"cardid", "oid", "title", "summary", "cover", "url", "type"}) {
            card.put(key, topic.get(key));
        }
        card.put("mid", topic.getString("mid") == null ? "" : topic.getString("mid"));
        JSONArray followers = topic.getJSONArray("followers");
        JSONArray pushUsers = topic.getJSONArray("push_users");
        card.put("update_info", topic.get("summary"));
        card.put("followed", me != null && followers != null && followers.contains(me));
        card.put("reads", followers == null ? 0 : followers.size());
        card.put("push_notice", me != null && pushUsers != null && pushUsers.contains(me));
        card.put("total_push_text", "推送");
        return card;
    }

    /** The post in the feeds' shape. */
    private JSONObject mblog(JSONObject post, String me) throws LocalServer.ApiError {
        return s.feed.mblog(post, me == null ? null : s.find("users", "id", me));
    }

    private JSONObject userJson(String id) throws LocalServer.ApiError {
        JSONObject u = user(id);
        JSONObject o = new JSONObject(true);
        o.put("id", Long.parseLong(id));
        for (String key : new String[] {"screen_name", "profile_image_url", "avatar_large", "avatar_hd", "description"}) {
            o.put(key, u.get(key));
        }
        return o;
    }

    private List<String> fans(String uid) {
        return friendships("ouid", uid, "uid");
    }

    private List<String> follows(String uid) {
        return friendships("uid", uid, "ouid");
    }

    /** The other side (field other) of the friendships whose field side is uid. */
    private List<String> friendships(String side, String uid, String other) {
        List<String> out = new ArrayList<String>();
        for (Object o : s.store.getJSONArray("friendships")) {
            if (uid.equals(((JSONObject) o).getString(side))) {
                out.add(((JSONObject) o).getString(other));
            }
        }
        return out;
    }

    private JSONObject postOrNull(String mid) {
        for (Object o : s.store.getJSONArray("posts")) {
            if (mid.equals(((JSONObject) o).getString("mid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject user(String id) throws LocalServer.ApiError {
        return s.find("users", "id", id);
    }

    private static <T> List<T> page(List<T> all, int from) {
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    private static String next(List<?> all, int from) {
        return from + PAGE < all.size() ? String.valueOf(from + PAGE) : "-1";
    }

    private static int offset(LocalServer.Request req) {
        try {
            return req.has("since_id") ? Math.max(0, Integer.parseInt(req.param("since_id"))) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
