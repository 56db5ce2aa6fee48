/*
 * Topic paths of the local server (see LocalServer): the topic page (cardinfo with its blocks of
 * posts, a block's next page, the square of all its posts), publishing a post to a topic, picture
 * uploads (discovery, init, chunks: the bytes are kept in "media" under their pic_id, served by
 * MediaPaths' file path), and making a tracked topic (templates, user search, similar topics,
 * title check, preview, contribute, edit). Seed: topic.json ("topics" with block_list, posts with
 * a blockid, "trace_types", and "media": their icons' files). The signed-in user is the one whose
 * gsid (or token) the request carries.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

final class TopicPaths {
    static final int PAGE = 3;
    static final int CHUNK_KB = 8;
    static final int TITLE_MAX = 25;
    private static final String UPLOAD = "xz/multimedia/upload/";
    private final LocalServer s;

    private TopicPaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        TopicPaths p = new TopicPaths(s);
        s.seed("topic.json");
        s.route("xz/subject/show", p::show);
        s.route("xz/subject/square", p::square);
        s.route("xz/mblog/contribute", p::contribute);
        s.route("xz/multimedia/multidiscovery", p::discovery);
        s.route(UPLOAD + "init", p::init);
        s.route(UPLOAD + "chunk", p::chunk);
        s.route("xz/user/subject_getcontributenum", p::contributeNum);
        s.route("xz/subject/tracetype", p::traceTypes);
        s.route("xz/search/users", p::searchUsers);
        s.route("xz/friendship/subject_trace", p::similar);
        s.route("xz/subject/checktitle", p::checkTitle);
        s.route("xz/subject/preview", p::preview);
        s.route("xz/subject/contribute", p::contributeTopic);
        s.route("xz/subject/editcontribute", p::editContribute);
    }

    // ---- topic page -----------------------------------------------------------------------

    /**
     * cardid: the topic as "cardinfo" and its posts as "cards". A topic with blocks gives its first
     * block for times=1 and the others for times=2; blockid with since_id gives that block's next
     * page. Each card: blockid, block_name, mblogs, since_id (how many older posts follow the page,
     * 0 at the end: deleting a post already shown shifts no later page).
     */
    Object show(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        String me = s.meOrNull(req);
        JSONArray blocks = topic.getJSONArray("block_list");
        JSONArray cards = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("blockid", 1); // a topic without blocks: all its posts, with a positive id as the app's delete needs
        boolean none = blocks == null || blocks.isEmpty();
        if (req.has("blockid")) {
            JSONObject block = none ? ("1".equals(req.param("blockid")) ? all : null) : blockOf(blocks, req.param("blockid"));
            if (block == null) {
                throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "unknown blockid " + req.param("blockid"));
            }
            cards.add(blockCard(topic, block, parseInt(req.param("since_id")), me));
        } else if (none) {
            cards.add(blockCard(topic, all, 0, me));
        } else {
            boolean first = !"2".equals(req.param("times"));
            for (int i = first ? 0 : 1; i < (first ? 1 : blocks.size()); i++) {
                cards.add(blockCard(topic, blocks.getJSONObject(i), 0, me));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("cardinfo", card(topic, me));
        data.put("cards", cards);
        return data;
    }

    /** The topic's posts, newest first, PAGE at a time after since_id (a mid); "-1" at the end. */
    Object square(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        List<JSONObject> posts = postsOf(topic.getString("cardid"), null);
        int from = 0;
        if (req.has("since_id")) {
            while (from < posts.size() && !posts.get(from).getString("mid").equals(req.param("since_id"))) {
                from++;
            }
            from++;
        }
        String me = s.meOrNull(req);
        JSONArray mblogs = new JSONArray();
        int to = Math.min(posts.size(), from + PAGE * 2);
        for (int i = from; i < to; i++) {
            mblogs.add(mblog(posts.get(i), me));
        }
        JSONObject data = new JSONObject(true);
        data.put("mblogs", mblogs);
        data.put("since_id", to < posts.size() ? posts.get(to - 1).getString("mid") : "-1");
        return data;
    }

    /** A new post by the signed-in user in topic cardid, with the uploaded pictures pic_ids[]. */
    Object contribute(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject topic = s.find("topics", "cardid", req.require("cardid"));
        String text = req.param("text") == null ? "" : req.param("text");
        JSONArray imgs = new JSONArray();
        if (req.has("pic_ids[]")) {
            for (String id : req.param("pic_ids[]").split(",")) {
                s.find("media", "name", id);
                JSONObject img = new JSONObject(true);
                img.put("pic_id", id);
                img.put("type", 1);
                img.put("des_url", MediaPaths.FILE_PATH + "?name=" + id);
                img.put("origin_url", MediaPaths.FILE_PATH + "?name=" + id);
                imgs.add(img);
            }
        }
        if (text.isEmpty() && imgs.isEmpty()) {
            throw new LocalServer.ApiError(LocalServer.ERROR_MISSING_PARAM, "missing parameter text");
        }
        JSONObject post = new JSONObject(true);
        post.put("mid", String.valueOf(s.newId("posts", "mid", 3000)));
        post.put("cardid", topic.getString("cardid"));
        post.put("user_id", me);
        post.put("time", System.currentTimeMillis() / 1000);
        post.put("text", text);
        post.put("likes", new JSONArray());
        post.put("imgs", imgs);
        s.store.getJSONArray("posts").add(post);
        JSONObject data = new JSONObject(true);
        data.put("mblog", mblog(post, me));
        return data;
    }

    // ---- uploads --------------------------------------------------------------------------

    /** Where pictures are uploaded: this server's init and chunk paths. */
    Object discovery(LocalServer.Request req) {
        JSONObject image = new JSONObject(true);
        image.put("init_url", req.baseUrl() + UPLOAD + "init");
        image.put("upload_url", req.baseUrl() + UPLOAD + "chunk");
        image.put("check_url", req.baseUrl() + UPLOAD + "chunk");
        image.put("merge_url", "");
        image.put("bypass", "");
        JSONObject data = new JSONObject(true);
        data.put("image", image);
        return data;
    }

    /** name, length, check (md5 of the file): a file token and the chunk size (KB), in the uploader's own JSON. */
    Object init(LocalServer.Request req) throws LocalServer.ApiError {
        s.me(req);
        JSONObject upload = new JSONObject(true);
        upload.put("token", LocalServer.md5(req.require("check") + System.nanoTime()));
        upload.put("length", Long.parseLong(req.require("length")));
        upload.put("check", req.require("check"));
        upload.put("name", req.require("name"));
        upload.put("data", "");
        uploads().add(upload);
        JSONObject reply = new JSONObject(true);
        reply.put("upload_url", req.baseUrl() + UPLOAD + "chunk");
        reply.put("check_url", req.baseUrl() + UPLOAD + "chunk");
        reply.put("fileToken", upload.getString("token"));
        reply.put("length", CHUNK_KB);
        reply.put("urlTag", 1);
        return raw(reply);
    }

    /**
     * A chunk of filetoken at startloc, its md5 in sectioncheck, bytes in the body. The last chunk
     * completes the file (its md5 must be the init's check): it is kept under a new pic_id.
     */
    Object chunk(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject upload = s.find("uploads", "token", req.require("filetoken"));
        byte[] have = Base64.getDecoder().decode(upload.getString("data"));
        byte[] body = req.body == null ? new byte[0] : req.body;
        JSONObject reply = new JSONObject(true);
        if (Long.parseLong(req.require("startloc")) != have.length || !md5(body).equals(req.require("sectioncheck"))) {
            reply.put("succ", "false");
            reply.put("error", "bad chunk");
            reply.put("error_code", LocalServer.ERROR_BAD_SIGN);
            return raw(reply);
        }
        byte[] all = Arrays.copyOf(have, have.length + body.length);
        System.arraycopy(body, 0, all, have.length, body.length);
        upload.put("data", Base64.getEncoder().encodeToString(all));
        if (all.length < upload.getLongValue("length")) {
            reply.put("succ", "true");
            return raw(reply);
        }
        if (!md5(all).equals(upload.getString("check"))) {
            reply.put("succ", "false");
            reply.put("error", "file check failed");
            return raw(reply);
        }
        String picId = "up" + upload.getString("token").substring(0, 12);
        JSONObject media = new JSONObject(true);
        media.put("name", picId);
        media.put("type", "image/jpeg");
        media.put("data", upload.getString("data"));
        s.store.getJSONArray("media").add(media);
        uploads().remove(upload);
        reply.put("succ", "true");
        reply.put("pic_id", picId);
        reply.put("original_pic", req.baseUrl() + MediaPaths.FILE_PATH + "?name=" + picId);
        reply.put("thumbnail_pic", req.baseUrl() + MediaPaths.FILE_PATH + "?name=" + picId);
        return raw(reply);
    }

    // ---- tracked topics -------------------------------------------------------------------

    /** msg is empty while the signed-in user may still create topics (see quota). */
    Object contributeNum(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject data = quota(s, s.me(req));
        data.put("msg", data.getIntValue("last_times") > 0 ? "" : "最多创建" + data.getIntValue("total_times") + "个话题");
        return data;
    }

    /** The topic quota of user me: total_times (store contribute_limit), last_times less one for each own tracked topic. */
    static JSONObject quota(LocalServer s, String me) {
        int own = 0;
        for (Object o : s.store.getJSONArray("topics")) {
            own += me.equals(((JSONObject) o).getString("user_id")) && ((JSONObject) o).containsKey("trace") ? 1 : 0;
        }
        int limit = s.store.getIntValue("contribute_limit");
        JSONObject data = new JSONObject(true);
        data.put("total_times", limit);
        data.put("last_times", Math.max(0, limit - own));
        return data;
    }

    /** The templates as data.list. */
    Object traceTypes(LocalServer.Request req) {
        JSONObject data = new JSONObject(true);
        data.put("list", s.store.getJSONArray("trace_types"));
        return data;
    }

    /** Users whose name holds keyword. */
    Object searchUsers(LocalServer.Request req) throws LocalServer.ApiError {
        String keyword = req.require("keyword");
        JSONArray users = new JSONArray();
        for (Object o : s.store.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("screen_name").contains(keyword)) {
                users.add(user(u.getString("id")));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("users", users);
        return data;
    }

    /** Tracked topics that follow any of trace_uids, as data.cardlist (one page). */
    Object similar(LocalServer.Request req) throws LocalServer.ApiError {
        List<String> uids = Arrays.asList(req.require("trace_uids").split(","));
        String me = s.meOrNull(req);
        JSONArray list = new JSONArray();
        for (Object o : s.store.getJSONArray("topics")) {
            JSONObject t = (JSONObject) o;
            JSONObject trace = t.getJSONObject("trace");
            if (trace != null && !java.util.Collections.disjoint(trace.getJSONArray("uids"), uids)) {
                list.add(card(t, me));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("cardlist", list);
        data.put("since_id", "-1");
        return data;
    }

    /** A title longer than TITLE_MAX (an ASCII character counts half, as the app counts) or held by another topic than cardid is refused. */
    Object checkTitle(LocalServer.Request req) throws LocalServer.ApiError {
        String title = req.require("title");
        if (title.chars().map(c -> c < 128 ? 1 : 2).sum() > TITLE_MAX * 2) {
            throw new LocalServer.ApiError(20201, "标题不能超过" + TITLE_MAX + "个字");
        }
        for (Object o : s.store.getJSONArray("topics")) {
            JSONObject t = (JSONObject) o;
            if (title.equals(t.getString("title")) && !t.getString("cardid").equals(req.param("cardid"))) {
                throw new LocalServer.ApiError(20202, "标题已被使用");
            }
        }
        return new JSONObject(true);
    }

    /** The topic the parameters describe, as cardinfo, with the posts it traces as cards[0].mblogs. */
    Object preview(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject topic = tracked(req, me, new JSONObject(true));
        JSONArray mblogs = new JSONArray();
        for (Object o : s.store.getJSONArray("posts")) {
            JSONObject p = (JSONObject) o;
            if (traces(topic.getJSONObject("trace"), p)) {
                mblogs.add(mblog(p, me));
            }
        }
        JSONObject card = new JSONObject(true);
        card.put("mblogs", mblogs);
        JSONArray cards = new JSONArray();
        cards.add(card);
        JSONObject data = new JSONObject(true);
        data.put("cardinfo", card(topic, me));
        data.put("cards", cards);
        return data;
    }

    /** Makes the tracked topic, or changes the signed-in user's own topic card_id. */
    Object contributeTopic(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject topic;
        if (req.has("card_id")) {
            topic = s.find("topics", "cardid", req.param("card_id"));
            if (!me.equals(topic.getString("user_id"))) {
                throw new LocalServer.ApiError(20101, "not your topic");
            }
        } else {
            topic = new JSONObject(true);
            long id = s.newId("topics", "cardid", 2000);
            topic.put("cardid", String.valueOf(id));
            topic.put("oid", "t" + id);
            topic.put("followers", new JSONArray(Arrays.<Object>asList(me)));
            topic.put("type", "trace");
            s.store.getJSONArray("topics").add(topic);
        }
        checkTitle(req);
        tracked(req, me, topic);
        JSONObject data = new JSONObject(true);
        data.put("cardid", topic.getString("cardid"));
        return data;
    }

    /** The signed-in user's own topic card_id as the create page fills itself. */
    Object editContribute(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.me(req);
        JSONObject topic = s.find("topics", "cardid", req.require("card_id"));
        JSONObject trace = topic.getJSONObject("trace");
        if (!me.equals(topic.getString("user_id")) || trace == null) {
            throw new LocalServer.ApiError(20101, "not your topic");
        }
        JSONObject data = new JSONObject(true);
        data.put("title", topic.getString("title"));
        data.put("image", topic.getJSONObject("cover").getString("origin_url"));
        JSONArray uids = new JSONArray();
        for (Object uid : trace.getJSONArray("uids")) {
            uids.add(user((String) uid));
        }
        data.put("uids", uids);
        for (String key : new String[] {"types", "interacts", "both_kw", "either_kw", "neither_kw"}) {
            data.put(key, trace.getJSONArray(key));
        }
        return data;
    }

    /** Fills topic from the create parameters (title, image_url, trace_uids (may be empty when both_kw or either_kw are given), types, interacts, *_kw). */
    private JSONObject tracked(LocalServer.Request req, String me, JSONObject topic) throws LocalServer.ApiError {
        JSONObject trace = new JSONObject(true);
        JSONArray uids = list(req.has("both_kw") || req.has("either_kw") ? req.param("trace_uids") : req.require("trace_uids"));
        for (Object uid : uids) {
            s.find("users", "id", (String) uid);
        }
        trace.put("uids", uids);
        for (String key : new String[] {"types", "interacts", "both_kw", "either_kw", "neither_kw"}) {
            trace.put(key, list(req.param(key)));
        }
        topic.put("title", req.require("title"));
        topic.put("summary", "");
        JSONObject cover = new JSONObject(true);
        cover.put("thumb_url", req.param("image_url") == null ? "" : req.param("image_url"));
        cover.put("origin_url", cover.getString("thumb_url"));
        topic.put("cover", cover);
        topic.put("url", "");
        topic.put("user_id", me);
        topic.put("trace", trace);
        return topic;
    }

    // ---- helpers --------------------------------------------------------------------------

    /** A post of one of the trace's users (of anyone when it names none) that its keywords let through. */
    static boolean traces(JSONObject trace, JSONObject post) {
        List<Object> uids = trace.getJSONArray("uids");
        return (uids.isEmpty() || uids.contains(post.getString("user_id"))) && matches(trace, String.valueOf(post.getString("text")));
    }

    /** A post text holds every both_kw, one of the either_kw (when there are some) and none of the neither_kw. */
    private static boolean matches(JSONObject trace, String text) {
        boolean either = trace.getJSONArray("either_kw").isEmpty();
        for (Object kw : trace.getJSONArray("either_kw")) {
            either |= text.contains((String) kw);
        }
        for (Object kw : trace.getJSONArray("both_kw")) {
            either &= text.contains((String) kw);
        }
        for (Object kw : trace.getJSONArray("neither_kw")) {
            either &= !text.contains((String) kw);
        }
        return either;
    }

    private JSONObject blockCard(JSONObject topic, JSONObject block, int older, String me) throws LocalServer.ApiError {
        String blockId = block.getString("blockid");
        JSONArray blocks = topic.getJSONArray("block_list");
        List<JSONObject> posts = postsOf(topic.getString("cardid"), blocks == null || blocks.isEmpty() ? null : blockId);
        JSONArray mblogs = new JSONArray();
        int from = older > 0 ? Math.max(0, posts.size() - older) : 0;
        int to = Math.min(posts.size(), from + PAGE);
        for (int i = from; i < to; i++) {
            mblogs.add(mblog(posts.get(i), me));
        }
        JSONObject card = new JSONObject(true);
        card.put("blockid", block.getIntValue("blockid"));
        card.put("block_name", block.getString("block_name"));
        card.put("since_id", posts.size() - to);
        card.put("mblogs", mblogs);
        return card;
    }

    private static JSONObject blockOf(JSONArray blocks, String id) {
        for (Object o : blocks) {
            if (id.equals(((JSONObject) o).getString("blockid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Posts of a topic (of one block when blockId is given), newest first; all of a tracked topic's also hold those it
     * traces, less those its author took out of it.
     */
    private List<JSONObject> postsOf(String cardId, String blockId) throws LocalServer.ApiError {
        JSONObject topic = s.find("topics", "cardid", cardId);
        JSONObject trace = blockId == null ? topic.getJSONObject("trace") : null;
        List<Object> removed = topic.containsKey("removed") ? topic.getJSONArray("removed") : new ArrayList<Object>();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("posts")) {
            JSONObject p = (JSONObject) o;
            if (cardId.equals(p.getString("cardid")) && (blockId == null || blockId.equals(p.getString("blockid")))
                    || trace != null && traces(trace, p) && !removed.contains(p.getString("mid"))) {
                out.add(0, p);
            }
        }
        return out;
    }

    /** A topic as the app's TopicCard parser reads it. */
    JSONObject card(JSONObject t, String me) throws LocalServer.ApiError {
        JSONObject c = new JSONObject(true);
        for (String key : new String[] {"cardid", "oid", "title", "summary", "cover", "url", "block_list"}) {
            c.put(key, t.get(key));
        }
        JSONArray followers = t.getJSONArray("followers");
        JSONArray push = t.getJSONArray("push_users");
        c.put("update_info", t.get("summary"));
        c.put("followed", me != null && followers != null && followers.contains(me));
        c.put("reads", followers == null ? 0 : followers.size());
        c.put("push_notice", me != null && push != null && push.contains(me));
        c.put("push_notice_pop", false);
        c.put("total_push_text", "推送");
        c.put("allow_contribute", t.containsKey("allow_contribute") ? t.getIntValue("allow_contribute") : 1);
        c.put("show_square", t.getBooleanValue("show_square"));
        c.put("is_edit", me != null && me.equals(t.getString("user_id")) && t.containsKey("trace") ? 1 : 0);
        c.put("user", user(t.getString("user_id")));
        return c;
    }

    /** The post in the feeds' shape. */
    private JSONObject mblog(JSONObject post, String me) throws LocalServer.ApiError {
        return s.feed.mblog(post, me == null ? null : s.find("users", "id", me));
    }

    private JSONObject user(String id) throws LocalServer.ApiError {
        JSONObject u = s.find("users", "id", id);
        JSONObject o = new JSONObject(true);
        for (String key : new String[] {"id", "screen_name", "profile_image_url", "avatar_hd", "avatar_large", "description", "h5_url"}) {
            o.put(key, u.get(key));
        }
        return o;
    }

    private JSONArray uploads() {
        JSONArray uploads = s.store.getJSONArray("uploads");
        if (uploads == null) {
            uploads = new JSONArray();
            s.store.put("uploads", uploads);
        }
        return uploads;
    }

    private static JSONArray list(String commaJoined) {
        JSONArray out = new JSONArray();
        if (commaJoined != null && !commaJoined.isEmpty()) {
            out.addAll(Arrays.asList(commaJoined.split(",")));
        }
        return out;
    }

    private static int parseInt(String value) throws LocalServer.ApiError {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LocalServer.ApiError(LocalServer.ERROR_MISSING_PARAM, "bad since_id " + value);
        }
    }

    /** The uploader's replies are its own JSON, not the envelope: sent as bytes. */
    private static byte[] raw(JSONObject reply) {
        return reply.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }


}
