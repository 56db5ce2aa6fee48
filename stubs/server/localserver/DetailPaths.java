/*
 * Post detail and comment paths of the local server (see LocalServer): the post with its topic,
 * the root comments of a post and the replies of a root comment, paged by id cursor, writing,
 * deleting and liking comments. Store: "posts", "topics", "users" (data.json) and "comments"
 * ({id, mid, rootid (absent or equal to id for a root), user_id, time, text, likes[], pic_id}).
 * The signed-in user is the one whose gsid (or token) the request carries.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the post-detail, comment and friends routes on the LocalServer after seeding
 * detail.json, and reads and changes the shared s.store arrays behind them. show builds the post
 * and its topic through s.feed, while list and replyList take a post's root comments in reversed
 * store order, or a root's replies in store order, and pass them to page. page returns up to PAGE
 * comments starting just after the one whose id equals since_id; for example, with 25 roots and
 * since_id naming the tenth, it returns the eleventh to twentieth and max_id is the twentieth's
 * id. max_id is -1 once the last comment is reached, and an unknown since_id gives an empty page.
 * contribute, destroy and like change "comments" in place, so later list calls see the change.
 * friends compares the user's current friendships with the list saved under user:stamp in
 * "contact_syncs", then saves the current list under a new stamp, one more than the number of
 * saved lists.
 */
final class DetailPaths {
    static final int PAGE = 10;
    static final int FIRST_REPLIES = 2;
    private final LocalServer s;

    private DetailPaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        DetailPaths p = new DetailPaths(s);
        s.seed("detail.json");
        s.route("xz/mblog/show", p::show);
        s.route("xz/comment/list", p::list);
        s.route("xz/comment/replylist", p::replyList);
        s.route("xz/comment/contribute", p::contribute);
        s.route("xz/comment/destroy", p::destroy);
        s.route("xz/comment/allowcomment", p::allowComment);
        s.route("xz/comment/like", req -> p.like(req, true));
        s.route("xz/comment/unlike", req -> p.like(req, false));
        s.route("xz/user/friendship_friendsdynamic", p::friends);
    }

    /** The post (mid) as "mblog" and its topic as "cardInfo", in the feeds' shapes. */
    Object show(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject post = s.find("posts", "mid", req.require("mid"));
        JSONObject user = s.user(req);
        JSONObject data = new JSONObject(true);
        JSONObject card = s.feed.topicInfo(s.find("topics", "cardid", post.getString("cardid")), user);
        card.put("update_info", card.get("summary"));
        data.put("cardInfo", card);
        data.put("mblog", s.feed.mblog(post, user));
        return data;
    }

    /** Root comments of a post, newest first; since_id "" is the first page, else ids below it. */
    Object list(LocalServer.Request req) throws LocalServer.ApiError {
        String mid = req.require("mid");
        s.find("posts", "mid", mid);
        return page(req, rootsOf(mid), "root_comments", s.meOrNull(req));
    }

    /** The root comment (id) and its replies, oldest first after the cursor. */
    Object replyList(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject root = s.find("comments", "id", req.require("id"));
        String me = s.meOrNull(req);
        List<JSONObject> replies = repliesOf(root.getString("id"));
        JSONObject data = page(req, replies, "comments", me);
        data.put("root_comment", comment(req, root, me, false));
        data.put("total_number", replies.size());
        return data;
    }

    /** A new comment on mid, or a reply to cid (its thread's root keeps it). Returns the comment. */
    Object contribute(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        String text = req.require("text");
        JSONObject c = new JSONObject(true);
        if (req.has("cid")) {
            JSONObject target = s.find("comments", "id", req.param("cid"));
            c.put("mid", target.get("mid"));
            c.put("rootid", rootId(target));
            if (!target.getString("id").equals(rootId(target))) {
                c.put("reply_to", target.get("user_id"));
            }
        } else {
            c.put("mid", s.find("posts", "mid", req.require("mid")).get("mid"));
        }
        c.put("id", String.valueOf(s.newId("comments", "id", 4000)));
        if (!c.containsKey("rootid")) {
            c.put("rootid", c.get("id"));
        }
        c.put("user_id", me);
        c.put("time", System.currentTimeMillis() / 1000);
        c.put("text", text);
        c.put("likes", new JSONArray());
        if (req.has("pic_ids[]")) {
            c.put("pic_id", req.param("pic_ids[]"));
        }
        s.store.getJSONArray("comments").add(c);
        return comment(req, c, me, true);
    }

    /** Deletes the signed-in user's own comment cid, with the replies of a root. */
    Object destroy(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject c = s.find("comments", "id", req.require("cid"));
        if (!me.equals(c.getString("user_id"))) {
            throw new LocalServer.ApiError(20101, "not your comment");
        }
        boolean root = c.getString("id").equals(rootId(c));
        for (Iterator<Object> it = s.store.getJSONArray("comments").iterator(); it.hasNext(); ) {
            JSONObject o = (JSONObject) it.next();
            if (o == c || root && c.getString("id").equals(rootId(o))) {
                it.remove();
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("cid", c.get("id"));
        return data;
    }

    /** Whether the post takes comments and pictures in them (posts may say so with 0). */
    Object allowComment(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject post = s.find("posts", "mid", req.require("mid"));
        JSONObject data = new JSONObject(true);
        data.put("allow_comment", post.containsKey("allow_comment") ? post.getIntValue("allow_comment") : 1);
        data.put("allow_comment_pic", post.containsKey("allow_comment_pic") ? post.getIntValue("allow_comment_pic") : 1);
        return data;
    }

    private Object like(LocalServer.Request req, boolean like) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject c = s.find("comments", "id", req.require("cid"));
        JSONArray likes = c.getJSONArray("likes");
        if (likes == null) {
            likes = new JSONArray();
            c.put("likes", likes);
        }
        likes.remove(me);
        if (like) {
            likes.add(me);
        }
        JSONObject data = new JSONObject(true);
        data.put("liked", like);
        data.put("like_count", likes.size());
        return data;
    }

    /**
     * The users the signed-in user follows: all of them with is_all=1, else the change since the
     * friend_dynamic_timestamp an earlier reply gave (added_users, deleted_users ids). Each reply
     * gives a new timestamp; the store keeps what each timestamp saw ("contact_syncs").
     */
    Object friends(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONArray now = new JSONArray();
        for (Object o : s.store.getJSONArray("friendships")) {
            if (me.equals(((JSONObject) o).getString("uid"))) {
                now.add(((JSONObject) o).getString("ouid"));
            }
        }
        JSONObject syncs = s.store.getJSONObject("contact_syncs");
        if (syncs == null) {
            syncs = new JSONObject(true);
            s.store.put("contact_syncs", syncs);
        }
        JSONObject data = new JSONObject(true);
        if ("1".equals(req.param("is_all"))) {
            JSONArray users = new JSONArray();
            for (Object id : now) {
                users.add(user((String) id));
            }
            data.put("users", users);
        } else {
            JSONArray before = syncs.getJSONArray(me + ":" + req.require("friend_dynamic_timestamp"));
            if (before == null) {
                throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "unknown friend_dynamic_timestamp");
            }
            JSONArray added = new JSONArray();
            JSONArray deleted = new JSONArray();
            for (Object id : now) {
                if (!before.contains(id)) {
                    added.add(user((String) id));
                }
            }
            for (Object id : before) {
                if (!now.contains(id)) {
                    deleted.add(Long.parseLong((String) id));
                }
            }
            data.put("added_users", added);
            data.put("deleted_users", deleted);
        }
        long stamp = syncs.size() + 1;
        syncs.put(me + ":" + stamp, now);
        data.put("friend_dynamic_timestamp", stamp);
        return data;
    }

    // ---- helpers --------------------------------------------------------------------------

    private JSONObject page(LocalServer.Request req, List<JSONObject> all, String key, String me) throws LocalServer.ApiError {
        String sinceId = req.param("since_id");
        int from = 0;
        if (sinceId != null && !sinceId.isEmpty()) {
            while (from < all.size() && !all.get(from).getString("id").equals(sinceId)) {
                from++;
            }
            from++;
        }
        JSONArray items = new JSONArray();
        int to = Math.min(all.size(), from + PAGE);
        for (int i = from; i < to; i++) {
            items.add(comment(req, all.get(i), me, "root_comments".equals(key)));
        }
        JSONObject data = new JSONObject(true);
        data.put(key, items);
        data.put("max_id", to < all.size() ? Long.parseLong(all.get(to - 1).getString("id")) : -1);
        return data;
    }

    /** A comment as the app parses it; a root comment in a list carries its first replies. */
    private JSONObject comment(LocalServer.Request req, JSONObject c, String me, boolean withReplies) throws LocalServer.ApiError {
        JSONObject o = new JSONObject(true);
        o.put("id", Long.parseLong(c.getString("id")));
        o.put("rootid", Long.parseLong(rootId(c)));
        o.put("time", LocalServer.time(c.getLongValue("time")));
        String text = c.getString("text");
        if (c.containsKey("reply_to") && !c.getString("id").equals(rootId(c))) {
            text = "回复@" + s.find("users", "id", c.getString("reply_to")).getString("screen_name") + ":" + text;
        }
        o.put("text", text);
        JSONArray likes = c.getJSONArray("likes");
        o.put("liked", me != null && likes != null && likes.contains(me));
        o.put("like_count", likes == null ? 0 : likes.size());
        o.put("disable_reply", false);
        o.put("user", user(c.getString("user_id")));
        if (c.containsKey("pic_id")) {
            JSONObject img = new JSONObject(true);
            img.put("pic_id", c.get("pic_id"));
            img.put("des_url", req.baseUrl() + MediaPaths.FILE_PATH + "?name=" + c.get("pic_id"));
            img.put("origin_url", req.baseUrl() + MediaPaths.FILE_PATH + "?name=" + c.get("pic_id"));
            img.put("type", 0);
            int[] size = size(c.getString("pic_id"));
            img.put("width", size[0]);
            img.put("height", size[1]);
            img.put("origin_width", size[0]);
            img.put("origin_height", size[1]);
            JSONArray imgs = new JSONArray();
            imgs.add(img);
            o.put("imgs", imgs);
        }
        if (withReplies && c.getString("id").equals(rootId(c))) {
            List<JSONObject> replies = repliesOf(c.getString("id"));
            JSONArray first = new JSONArray();
            for (int i = 0; i < Math.min(FIRST_REPLIES, replies.size()); i++) {
                first.add(comment(req, replies.get(i), me, false));
            }
            o.put("comments", first);
            o.put("total_number", replies.size());
            if (replies.size() > FIRST_REPLIES) {
                JSONObject more = new JSONObject(true);
                more.put("text", "共" + replies.size() + "条回复");
                o.put("more_info", more);
            }
        }
        return o;
    }

    private JSONObject user(String id) throws LocalServer.ApiError {
        JSONObject u = s.find("users", "id", id);
        JSONObject o = new JSONObject(true);
        o.put("id", Long.parseLong(id));
        o.put("screen_name", u.get("screen_name"));
        o.put("profile_image_url", u.get("profile_image_url"));
        o.put("avatar_large", u.get("avatar_large"));
        o.put("avatar_hd", u.get("avatar_hd"));
        o.put("description", u.get("description"));
        return o;
    }

    /** Width and height of a stored picture (0, 0 when it is no image). */
    private int[] size(String picId) throws LocalServer.ApiError {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                    java.util.Base64.getDecoder().decode(s.find("media", "name", picId).getString("data"))));
            return image == null ? new int[2] : new int[] {image.getWidth(), image.getHeight()};
        } catch (java.io.IOException e) {
            return new int[2];
        }
    }

    private static String rootId(JSONObject c) {
        return c.containsKey("rootid") ? c.getString("rootid") : c.getString("id");
    }

    /** Root comments of a post, newest first. */
    private List<JSONObject> rootsOf(String mid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            if (mid.equals(c.getString("mid")) && c.getString("id").equals(rootId(c))) {
                out.add(0, c);
            }
        }
        return out;
    }

    /** Replies under a root comment, oldest first. */
    private List<JSONObject> repliesOf(String rootId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            if (rootId.equals(rootId(c)) && !rootId.equals(c.getString("id"))) {
                out.add(c);
            }
        }
        return out;
    }
}
