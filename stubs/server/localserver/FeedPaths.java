/*
 * The home feeds and the card actions of the local server: follow/hot/track feeds, discover index,
 * unread counts, like, follow (topics and users), push, repost, publish (update) and delete. Posts, topics and users
 * live in the store (data.json plus feed.json); every reply is computed from them and the request's
 * session (gsid or token of a signed-in user; a guest sends only its uid).
 * A store post: mid, cardid, user_id, time (s), text, likes[uids]; optional imgs or pics (a count
 * of pictures made from the media files; wide: three times as wide as high), video, page_info,
 * news_info, retweeted_mid. A store topic: cardid, title, summary, user_id, followers[uids],
 * push_users[uids], push_notice_pop, type ("trace" topics make the track feed), default_follow
 * (what a guest's follow feed shows). A user follow is a "friendships" entry {uid, ouid}.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no data of its own: every handler reads and changes the JSON objects inside s.store in
 * place, so a follow, like or post is seen at once by every later request, and rendering through
 * members() can itself add empty arrays to stored topics and posts.
 */
final class FeedPaths {
    /**
     * Thrown by requireUser when the request carries no signed-in user.
     */
    static final int ERROR_NOT_LOGGED_IN = 10005;
    /**
     * Thrown by delete when neither the post nor the topic named for it belongs to the caller.
     */
    static final int ERROR_NOT_ALLOWED = 10006;
    /**
     * Size of a follow-feed or hot-feed page, and the trace feed's page size when the request
     * sends no count.
     */
    private static final int PAGE = 6;

    private final LocalServer s;

    private FeedPaths(LocalServer s) {
        this.s = s;
    }

    /**
     * Seeds feed.json before any route is added, and stores this instance as s.feed, so the
     * package-visible mblog and topicInfo can be reached through the server.
     */
    static void register(LocalServer s) {
        FeedPaths p = new FeedPaths(s);
        s.feed = p;
        s.seed("feed.json");
        s.route("xz/follow_list", p::followList);
        s.route("xz/hot_list", p::hotList);
        s.route("xz/subject/trace", p::trace);
        // like and unlike share one method; the flag chooses between adding and removing the
        // user's id.
        s.route("xz/mblog/like", req -> p.like(req, true));
        s.route("xz/mblog/unlike", req -> p.like(req, false));
        s.route("xz/subject/follow", req -> p.followTopic(req, true));
        s.route("xz/subject/unfollow", req -> p.followTopic(req, false));
        s.route("xz/friendship/build", p::followUser);
        s.route("xz/push/subject", p::push);
        s.route("xz/mblog/repost", req -> p.repost(req, true));
        // update reuses repost with forward false, so no mid is read and no retweeted_mid is set.
        s.route("xz/mblog/update", req -> p.repost(req, false));
        s.route("xz/mblog/delete", p::delete);
        s.route("xz/taskscore/score", p::taskScore);
    }

    // ---- feeds ----------------------------------------------------------------------------

    /** Posts of the followed topics, newest first; min_id > 0 pages to older posts. */
    Object followList(LocalServer.Request req) throws LocalServer.ApiError {
        // A null user is a guest; the loop below then decides what is followed by each topic's
        // default_follow.
        JSONObject user = s.user(req);
        // A missing, empty or non-numeric min_id or max_id becomes 0 through number().
        long minId = number(req.param("min_id"));
        long maxId = number(req.param("max_id"));
        List<JSONObject> page = new ArrayList<JSONObject>();
        // Every post is scanned even after the page is full; the page.size() check only stops
        // adding. A post whose cardid names no stored topic is never shown here.
        for (JSONObject post : postsNewestFirst()) {
            JSONObject topic = topicOf(post);
            boolean followed = topic != null && (user == null ? topic.getBooleanValue("default_follow")
                    : members(topic, "followers").contains(user.getString("id")));
            // min_id 0 means the first page; otherwise only mids numerically below it qualify,
            // e.g. a page ending at mid 7 is followed by a request with min_id=7 that returns mids
            // 6 and lower.
            if (followed && (minId <= 0 || number(post.getString("mid")) < minId) && page.size() < PAGE) {
                page.add(post);
            }
        }
        JSONObject data = new JSONObject(true);
        JSONArray cards = new JSONArray();
        for (JSONObject post : page) {
            cards.add(postCard(post, req, user));
            // max_id is the larger of the request's max_id and the newest mid shown, e.g. max_id
            // absent and a page of mids 15 to 10 gives 15.
            maxId = Math.max(maxId, number(post.getString("mid")));
        }
        data.put("max_id", maxId);
        // min_id is left out of the reply when the page is empty.
        if (!page.isEmpty()) {
            data.put("min_id", number(page.get(page.size() - 1).getString("mid")));
        }
        data.put("message", "");
        data.put("cards", cards);
        return data;
    }

    /**
     * The hot list: on the first page the topics named in cardids, then a block title and up to
     * three topics not yet followed, then every post by likes; since_id is the offset of the next page.
     */
    Object hotList(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = s.user(req);
        List<JSONObject> all = new ArrayList<JSONObject>();
        // Topic cards and the block title are only added to the first page, the one sent without
        // since_id.
        if (!req.has("since_id")) {
            // Wrapping both the list and each cardid in commas makes the match exact: ",3,12,"
            // contains ",12," but not ",1,". The named topics come out in store order, not in the
            // order of cardids.
            String wanted = "," + (req.has("cardids") ? req.param("cardids") : "") + ",";
            for (Object o : s.store.getJSONArray("topics")) {
                if (wanted.contains("," + ((JSONObject) o).getString("cardid") + ",")) {
                    all.add(topicCard((JSONObject) o, user));
                }
            }
            // card_type 14 is the block title card, distinct from 12 (topic) and 1 (post).
            JSONObject block = new JSONObject(true);
            block.put("card_type", 14);
            block.put("blockid", 1);
            block.put("block_name", "热门主题");
            all.add(block);
            for (Object o : s.store.getJSONArray("topics")) {
                JSONObject topic = (JSONObject) o;
                // The cap counts every card already in the list: with no cardids the block alone
                // makes size 1, so three topics are added; with two named topics the size is 3 and
                // only one more is added.
                if ((user == null || !members(topic, "followers").contains(user.getString("id"))) && all.size() < 4) {
                    all.add(topicCard(topic, user));
                }
            }
        }
        List<JSONObject> posts = postsNewestFirst();
        // List.sort is stable, so posts with equal like counts keep the newest-first order from
        // postsNewestFirst.
        posts.sort(Comparator.comparingInt((JSONObject p) -> -members(p, "likes").size()));
        // Without since_id (or with a non-numeric one) the posts start at offset 0.
        int from = (int) number(req.param("since_id"));
        for (int i = from; i < posts.size() && i < from + PAGE; i++) {
            all.add(postCard(posts.get(i), req, user));
        }
        JSONObject data = new JSONObject(true);
        // The next offset is capped at the post count and is never "-1": with 8 posts, offset 0
        // gives "6", offset 6 gives "8", and offset 8 gives no posts and "8" again.
        data.put("since_id", String.valueOf(Math.min(from + PAGE, posts.size())));
        data.put("message", "");
        data.put("cards", all);
        return data;
    }

    /**
     * The track feed: the user's own topics (my_subjects), the posts of followed "trace" topics by
     * since_id offset and count ("-1" at the end); with none, those topics as recommend_cards.
     */
    Object trace(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = s.user(req);
        // A non-numeric count becomes 0, which gives an empty page.
        int count = req.has("count") ? (int) number(req.param("count")) : PAGE;
        JSONArray mine = new JSONArray();
        JSONArray recommend = new JSONArray();
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("topics")) {
            JSONObject topic = (JSONObject) o;
            // my_subjects lists the topics owned by the signed-in user; a guest gets none.
            if (user != null && user.getString("id").equals(topic.getString("user_id"))) {
                JSONObject item = new JSONObject(true);
                item.put("card_id", topic.getString("cardid"));
                item.put("title", topic.getString("title"));
                // cover() stands in an empty object when the topic has none, so origin becomes
                // null instead of throwing.
                item.put("origin", cover(topic).getString("origin_url"));
                item.put("url", topic.getString("url"));
                mine.add(item);
            }
            // Every trace topic is collected, followed or not; they are only sent when the feed
            // below is empty.
            if ("trace".equals(topic.getString("type"))) {
                recommend.add(topicCard(topic, user));
            }
        }
        for (JSONObject post : postsNewestFirst()) {
            JSONObject topic = topicOf(post);
            // Only posts of trace topics that the user follows are counted; a guest therefore
            // always gets an empty list and the recommend cards.
            if (user != null && topic != null && "trace".equals(topic.getString("type"))
                    && members(topic, "followers").contains(user.getString("id"))) {
                posts.add(post);
            }
        }
        int from = (int) number(req.param("since_id"));
        JSONArray cards = new JSONArray();
        for (int i = from; i < posts.size() && i < from + count; i++) {
            cards.add(postCard(posts.get(i), req, user));
        }
        JSONObject data = new JSONObject(true);
        // "-1" marks the last page: with 8 posts and count 6, offset 0 gives "6" and offset 6
        // gives "-1".
        data.put("since_id", from + count >= posts.size() ? "-1" : String.valueOf(from + count));
        data.put("my_subjects", mine);
        data.put("cards", cards);
        // Recommend cards are sent only when there are no followed trace posts at all, regardless
        // of the offset.
        data.put("recommend_cards", posts.isEmpty() ? recommend : new JSONArray());
        return data;
    }

    // ---- actions --------------------------------------------------------------------------

    Object like(LocalServer.Request req, boolean like) throws LocalServer.ApiError {
        // Guests are refused with ERROR_NOT_LOGGED_IN before the post is looked up.
        JSONObject user = requireUser(req);
        JSONObject post = s.find("posts", "mid", req.require("mid"));
        set(post, "likes", user.getString("id"), like);
        // like_times keeps the time in seconds of each user's latest like; an unlike leaves that
        // entry in place.
        if (like) {
            // The map is created on a post's first like and written back, so it persists in the
            // store.
            JSONObject times = post.containsKey("like_times") ? post.getJSONObject("like_times") : new JSONObject(true);
            times.put(user.getString("id"), System.currentTimeMillis() / 1000);
            post.put("like_times", times);
        }
        JSONObject data = new JSONObject(true);
        data.put("liked", like);
        // The count is read after set(), so it already includes this like or unlike.
        data.put("attitudes_count", members(post, "likes").size());
        return data;
    }

    Object followTopic(LocalServer.Request req, boolean follow) throws LocalServer.ApiError {
        JSONObject user = requireUser(req);
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        set(topic, "followers", user.getString("id"), follow);
        // Unfollowing a topic also turns its push off for the user; following leaves push as it
        // was.
        if (!follow) {
            set(topic, "push_users", user.getString("id"), false);
        }
        return topicInfo(topic, user);
    }

    /** act 1 makes the user follow the user ouid (a friendships entry {uid, ouid}), act 0 drops it. */
    Object followUser(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = requireUser(req);
        // The ouid written into the friendship is the one read from the found user record.
        String ouid = s.find("users", "id", req.require("ouid")).getString("id");
        String uid = user.getString("id");
        JSONArray friendships = s.store.getJSONArray("friendships");
        // Any existing entry for the pair is dropped first, so repeated follows never leave
        // duplicates and act 0 needs no separate lookup.
        friendships.removeIf(f -> uid.equals(((JSONObject) f).getString("uid")) && ouid.equals(((JSONObject) f).getString("ouid")));
        // Any act other than "1" leaves the pair unfollowed.
        if ("1".equals(req.require("act"))) {
            JSONObject f = new JSONObject(true);
            f.put("uid", uid);
            f.put("ouid", ouid);
            friendships.add(f);
        }
        JSONObject data = new JSONObject(true);
        // The reply is computed from act alone, not by reading the friendships list again.
        data.put("followed", "1".equals(req.param("act")));
        return data;
    }

    /** act 1 turns the topic's push on for the user, act 0 off; only for a followed topic. */
    Object push(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = requireUser(req);
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        set(topic, "push_users", user.getString("id"), "1".equals(req.require("act")));
        return topicInfo(topic, user);
    }

    /** A new post of the user in the topic cardid with the text (转发 when none), forwarding the post mid (update: none). */
    Object repost(LocalServer.Request req, boolean forward) throws LocalServer.ApiError {
        JSONObject user = requireUser(req);
        // The forwarded post is looked up only for a repost.
        JSONObject original = forward ? s.find("posts", "mid", req.require("mid")) : null;
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        JSONObject post = new JSONObject(true);
        post.put("mid", String.valueOf(s.newId("posts", "mid", 0)));
        post.put("cardid", topic.getString("cardid"));
        post.put("user_id", user.getString("id"));
        post.put("time", System.currentTimeMillis() / 1000);
        // Without a text parameter the post text is 转发.
        post.put("text", req.has("text") ? req.param("text") : "转发");
        post.put("likes", new JSONArray());
        // retweeted_mid links the new post to the original; mblog renders it as retweeted_status
        // and counts it among the original's reposts.
        if (original != null) {
            post.put("retweeted_mid", original.getString("mid"));
        }
        // The post is appended at the end, but feeds order posts by numeric mid, not by store
        // position.
        s.store.getJSONArray("posts").add(post);
        return mblog(post, user);
    }

    /**
     * Deletes a post of the signed-in user, or one that the topic card_id (else the post's own topic)
     * shows to its author: a post stored under that topic leaves the store (with its comments), one
     * that it shows by tracking leaves that topic's list only (its "removed" mids). A topic that
     * neither stores nor tracks the post gives its author no right to it.
     */
    Object delete(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = requireUser(req);
        JSONObject post = s.find("posts", "mid", req.require("mid"));
        // card_id chooses the topic whose ownership is checked; without it the post's own topic is
        // used.
        JSONObject topic = req.has("card_id") ? s.find("topics", "cardid", req.param("card_id")) : topicOf(post);
        boolean own = user.getString("id").equals(post.getString("user_id"));
        // stored means the checked topic is the one the post was published in.
        boolean stored = topic != null && topic.getString("cardid").equals(post.getString("cardid"));
        JSONObject trace = topic == null ? null : topic.getJSONObject("trace");
        boolean tracked = trace != null && TopicPaths.traces(trace, post);
        // Allowed when the post is the caller's own, or when the caller owns the topic and that
        // topic either stores or tracks the post. For example, the owner of topic T may delete
        // another user's post published in T, but gets ERROR_NOT_ALLOWED for a post in a topic T
        // does not track.
        if (!own && (topic == null || !user.getString("id").equals(topic.getString("user_id")) || !stored && !tracked)) {
            throw new LocalServer.ApiError(ERROR_NOT_ALLOWED, "not your post " + post.getString("mid"));
        }
        JSONObject data = new JSONObject(true);
        data.put("mid", post.getString("mid"));
        // Reached only by a topic owner for a post that the topic tracks but does not store; the
        // post stays in the store and is only listed in that topic's "removed".
        if (!own && !stored) {
            if (topic.getJSONArray("removed") == null) {
                topic.put("removed", new JSONArray());
            }
            topic.getJSONArray("removed").add(post.getString("mid"));
            return data;
        }
        // Own posts are always removed from the store, even when card_id names a topic other than
        // their own.
        s.store.getJSONArray("posts").remove(post);
        // Comments are tied to a post by mid, so they are dropped together with it.
        s.store.getJSONArray("comments").removeIf(c -> post.getString("mid").equals(((JSONObject) c).getString("mid")));
        return data;
    }

    /** Adds one to the user's (or guest's) score of the task type. */
    Object taskScore(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = s.user(req);
        // A guest must send uid; a signed-in user's own id takes its place.
        String who = user != null ? user.getString("id") : req.require("uid");
        JSONObject scores = s.store.getJSONObject("task_scores");
        if (scores == null) {
            scores = new JSONObject(true);
            s.store.put("task_scores", scores);
        }
        // Scores are kept per id and task type, e.g. key "42:share".
        String key = who + ":" + req.require("type");
        // getIntValue gives 0 for a missing key, so the first call stores 1.
        scores.put(key, scores.getIntValue(key) + 1);
        JSONObject data = new JSONObject(true);
        data.put("score", scores.getIntValue(key));
        return data;
    }

    // ---- rendering ------------------------------------------------------------------------

    private JSONObject postCard(JSONObject post, LocalServer.Request req, JSONObject user) throws LocalServer.ApiError {
        JSONObject card = new JSONObject(true);
        // card_type 1 marks a post card, as 12 marks a topic card in topicCard.
        card.put("card_type", 1);
        card.put("mblog", mblog(post, user));
        JSONObject topic = topicOf(post);
        // A post whose cardid names no topic is sent without cardinfo.
        if (topic != null) {
            card.put("cardinfo", topicInfo(topic, user));
        }
        return card;
    }

    private JSONObject topicCard(JSONObject topic, JSONObject user) throws LocalServer.ApiError {
        JSONObject card = new JSONObject(true);
        card.put("card_type", 12);
        card.put("cardinfo", topicInfo(topic, user));
        return card;
    }

    JSONObject mblog(JSONObject post, JSONObject user) throws LocalServer.ApiError {
        String mid = post.getString("mid");
        JSONObject m = new JSONObject(true);
        m.put("mid", mid);
        m.put("time", LocalServer.time(post.getLongValue("time")));
        m.put("text", post.getString("text"));
        m.put("url", "https://share.example/post/" + mid + "?cardid=" + post.getString("cardid"));
        m.put("user", userJson(s.find("users", "id", post.getString("user_id"))));
        // pics is a count; images alternate between two files: pics 3 gives pic1, pic2, pic1 with
        // ids mid_0 to mid_2, and origin sizes of 1200x400 when wide, 600x600 otherwise.
        int pics = post.getIntValue("pics");
        if (pics > 0) {
            JSONArray imgs = new JSONArray();
            for (int i = 0; i < pics; i++) {
                JSONObject img = new JSONObject(true);
                String name = "pic" + (i % 2 + 1);
                img.put("pic_id", mid + "_" + i);
                img.put("des_url", MediaPaths.FILE_PATH + "?name=" + name + "_thumb.jpg");
                img.put("origin_url", MediaPaths.FILE_PATH + "?name=" + name + ".jpg");
                img.put("width", 300);
                img.put("height", 300);
                img.put("origin_width", post.getBooleanValue("wide") ? 1200 : 600);
                img.put("origin_height", post.getBooleanValue("wide") ? 400 : 600);
                img.put("type", 0);
                imgs.add(img);
            }
            m.put("imgs", imgs);
        }
        // A stored imgs value is put after the generated list, so it replaces that list.
        for (String key : new String[] {"imgs", "video", "page_info", "news_info", "url_struct"}) {
            if (post.containsKey(key)) {
                m.put(key, post.get(key));  // made absolute with the whole reply
            }
        }
        // Each forwarded post is rendered with this same method, so a chain of forwards nests, and
        // a retweeted_mid that matches no stored post adds nothing.
        if (post.containsKey("retweeted_mid")) {
            for (Object o : s.store.getJSONArray("posts")) {
                if (post.getString("retweeted_mid").equals(((JSONObject) o).getString("mid"))) {
                    m.put("retweeted_status", mblog((JSONObject) o, user));
                }
            }
        }
        // Comments and reposts are counted by scanning the whole store on every render.
        int comments = 0;
        for (Object c : s.store.getJSONArray("comments")) {
            comments += mid.equals(((JSONObject) c).getString("mid")) ? 1 : 0;
        }
        int reposts = 0;
        for (Object o : s.store.getJSONArray("posts")) {
            reposts += mid.equals(((JSONObject) o).getString("retweeted_mid")) ? 1 : 0;
        }
        m.put("comments_count", comments);
        m.put("attitudes_count", members(post, "likes").size());
        m.put("reposts_count", reposts);
        // Guests always get liked false.
        m.put("liked", user != null && members(post, "likes").contains(user.getString("id")));
        return m;
    }

    JSONObject topicInfo(JSONObject topic, JSONObject user) throws LocalServer.ApiError {
        JSONObject t = new JSONObject(true);
        // A guest is matched against the member lists with the id "".
        String uid = user == null ? "" : user.getString("id");
        t.put("cardid", topic.getString("cardid"));
        t.put("oid", topic.getString("oid"));
        t.put("mid", topic.getString("mid"));
        t.put("title", topic.getString("title"));
        t.put("summary", topic.getString("summary"));
        t.put("cover", cover(topic));
        t.put("url", topic.getString("url"));
        // members() adds empty followers or push_users arrays to a topic that lacks them, so
        // rendering writes to the store.
        t.put("followed", members(topic, "followers").contains(uid));
        t.put("reads", members(topic, "followers").size());
        t.put("push_notice", members(topic, "push_users").contains(uid));
        t.put("push_notice_pop", topic.getBooleanValue("push_notice_pop"));
        t.put("type", topic.getString("type"));
        // The owner is included only for topics that have a user_id.
        if (topic.containsKey("user_id")) {
            t.put("user", userJson(s.find("users", "id", topic.getString("user_id"))));
        }
        return t;
    }

    private static JSONObject userJson(JSONObject user) {
        JSONObject u = new JSONObject(true);
        for (String key : new String[] {"id", "screen_name", "profile_image_url", "avatar_hd", "avatar_large",
                "description", "is_vip", "h5_url"}) {
            u.put(key, user.get(key));
        }
        // is_vip is copied above and then replaced by a boolean: the number 1 gives true, anything
        // else false.
        u.put("is_vip", user.getIntValue("is_vip") == 1);
        return u;
    }

    // ---- store helpers --------------------------------------------------------------------

    private JSONObject requireUser(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject user = s.user(req);
        if (user == null) {
            throw new LocalServer.ApiError(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        return user;
    }

    /**
     * Returns the first topic whose cardid equals the post's, or null when none does.
     */
    private JSONObject topicOf(JSONObject post) {
        for (Object o : s.store.getJSONArray("topics")) {
            if (((JSONObject) o).getString("cardid").equals(post.getString("cardid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private List<JSONObject> postsNewestFirst() {
        // The store's array is copied, so the sort below never reorders the stored posts.
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("posts")) {
            posts.add((JSONObject) o);
        }
        // Ordered by numeric mid, largest first; a mid that does not parse counts as 0 and sorts
        // after every positive mid.
        posts.sort(Comparator.comparingLong((JSONObject p) -> -number(p.getString("mid"))));
        return posts;
    }

    private static JSONObject cover(JSONObject topic) {
        JSONObject cover = topic.getJSONObject("cover");
        return cover != null ? cover : new JSONObject();
    }

    private static List<Object> members(JSONObject item, String key) {
        JSONArray list = item.getJSONArray(key);
        // The new empty array is put into the item, so later additions through the returned list
        // persist in the store.
        if (list == null) {
            list = new JSONArray();
            item.put(key, list);
        }
        return list;
    }

    private static void set(JSONObject item, String key, String id, boolean in) {
        List<Object> list = members(item, key);
        // Removing before adding keeps at most one copy of the id and moves a re-added id to the
        // end.
        list.remove(id);
        if (in) {
            list.add(id);
        }
    }

    static long number(String value) {
        try {
            // A null, empty or non-numeric value gives 0, which callers treat as no offset or no
            // bound.
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
