/*
 * Discover, collection, channel and search paths of the local server (see LocalServer). Store:
 * "channels" ({id, name, icon_name, icon, style big|small, cardids[]}: the discover cards, each a
 * channel of topics), "topics" (a topic of type "aggregation" is a collection holding cardids[]),
 * "followers" and "push_users" of a topic (user ids, changed by the follow and push paths) and "recommend" (cardids offered
 * before a search). Pages are cut by since_id, the offset of the next item, "-1" at the end.
 * The signed-in user is the one whose gsid (or token) the request carries.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class DiscoverPaths {
    static final int CARDS_PAGE = 2;
    static final int TOPICS_PAGE = 10;
    static final int COLLECTION_PAGE = 2;
    private final LocalServer s;

    private DiscoverPaths(LocalServer s) {
        this.s = s;
    }

    static void register(LocalServer s) {
        DiscoverPaths p = new DiscoverPaths(s);
        s.seed("discover.json");
        s.route("xz/discover/index", p::index);
        s.route("xz/subject/channel", p::channel);
        s.route("xz/subject/aggregation", p::aggregation);
        s.route("xz/search/index", p::search);
        s.route("xz/search/recommend", p::recommend);
    }

    /** The discover cards (channels), CARDS_PAGE a page; a big card holds one row, a small one rows of 3. */
    Object index(LocalServer.Request req) throws LocalServer.ApiError {
        String me = s.meOrNull(req);
        List<Object> channels = s.store.getJSONArray("channels");
        int from = offset(req);
        JSONArray cards = new JSONArray();
        for (Object o : channels.subList(Math.min(from, channels.size()), Math.min(from + CARDS_PAGE, channels.size()))) {
            JSONObject channel = (JSONObject) o;
            JSONObject card = new JSONObject(true);
            for (String key : new String[] {"id", "name", "icon_name", "icon", "style"}) {
                card.put(key, channel.get(key));
            }
            JSONArray rows = new JSONArray();
            int row = "big".equals(channel.getString("style")) ? Integer.MAX_VALUE : 3;
            for (JSONObject topic : topics(channel.getJSONArray("cardids"))) {
                if (rows.isEmpty() || rows.getJSONArray(rows.size() - 1).size() >= row) {
                    rows.add(new JSONArray());
                }
                rows.getJSONArray(rows.size() - 1).add(card(topic, me));
            }
            card.put("cardlist", rows);
            cards.add(card);
        }
        JSONObject data = new JSONObject(true);
        data.put("since_id", from + CARDS_PAGE < channels.size() ? String.valueOf(from + CARDS_PAGE) : "-1");
        data.put("cards", cards);
        return data;
    }

    /** The topics of channel id. */
    Object channel(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject channel = s.find("channels", "id", req.require("id"));
        return page(topics(channel.getJSONArray("cardids")), req, new JSONObject(true), TOPICS_PAGE);
    }

    /** A collection (a topic of type aggregation): its header and its topics. */
    Object aggregation(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject collection = s.find("topics", "cardid", req.require("cardid"));
        if (!"aggregation".equals(collection.getString("type"))) {
            throw new LocalServer.ApiError(LocalServer.ERROR_UNKNOWN_ID, "not a collection " + collection.getString("cardid"));
        }
        JSONObject data = new JSONObject(true);
        JSONObject info = new JSONObject(true);
        for (String key : new String[] {"cardid", "title", "summary", "cover"}) {
            info.put(key, collection.get(key));
        }
        data.put("cardinfo", info);
        return page(topics(collection.getJSONArray("cardids")), req, data, COLLECTION_PAGE);
    }

    /** Topics (not collections) whose title holds the keyword. */
    Object search(LocalServer.Request req) throws LocalServer.ApiError {
        String keyword = req.require("keyword");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : s.store.getJSONArray("topics")) {
            JSONObject topic = (JSONObject) o;
            if (!"aggregation".equals(topic.getString("type")) && topic.getString("title").contains(keyword)) {
                found.add(topic);
            }
        }
        return page(found, req, new JSONObject(true), TOPICS_PAGE);
    }

    /** The recommended topics. */
    Object recommend(LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject data = new JSONObject(true);
        JSONArray list = new JSONArray();
        for (JSONObject topic : topics(s.store.getJSONArray("recommend"))) {
            list.add(card(topic, s.meOrNull(req)));
        }
        data.put("cardlist", list);
        return data;
    }

    private JSONObject page(List<JSONObject> topics, LocalServer.Request req, JSONObject data, int size) {
        String me = s.meOrNull(req);
        int from = offset(req);
        JSONArray list = new JSONArray();
        for (JSONObject topic : topics.subList(Math.min(from, topics.size()), Math.min(from + size, topics.size()))) {
            list.add(card(topic, me));
        }
        data.put("since_id", from + size < topics.size() ? String.valueOf(from + size) : "-1");
        data.put("cardlist", list);
        return data;
    }

    private List<JSONObject> topics(JSONArray cardIds) throws LocalServer.ApiError {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object id : cardIds) {
            out.add(s.find("topics", "cardid", (String) id));
        }
        return out;
    }

    /** A topic as the app's TopicCardInfo reads it, followed or not by the signed-in user. */
    private static JSONObject card(JSONObject topic, String me) {
        JSONObject card = new JSONObject(true);
        for (String key : new String[] {"cardid", "oid", "title", "summary", "cover", "url", "type"}) {
            card.put(key, topic.get(key));
        }
        JSONArray followers = topic.getJSONArray("followers");
        card.put("update_info", topic.get("summary"));
        card.put("followed", me != null && followers != null && followers.contains(me));
        card.put("reads", followers == null ? 0 : followers.size());
        JSONArray pushUsers = topic.getJSONArray("push_users");
        card.put("push_notice", me != null && pushUsers != null && pushUsers.contains(me));
        card.put("push_notice_pop", topic.getBooleanValue("push_notice_pop"));
        return card;
    }

    private static int offset(LocalServer.Request req) {
        try {
            return req.has("since_id") ? Math.max(0, Integer.parseInt(req.param("since_id"))) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
