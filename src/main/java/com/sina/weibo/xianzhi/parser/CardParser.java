package com.sina.weibo.xianzhi.parser;

import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.login.model.TopicGuideCardInfo;
import com.sina.weibo.xianzhi.login.model.UserGuideCardInfo;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.BlockInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TraceTypeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds card lists from the "data" object of the feed responses.
 * A feed's "cards" (and "recommend_cards") entries carry a card_type: 12 is a topic card
 * ("cardinfo"), 14 a block title, any other entry a post ("mblog") with its topic ("cardinfo").
 */
public final class CardParser {

    public static List<BaseCardInfo> parseCards(JSONObject data) {
        return parseCardArray(data.optJSONArray("cards"));
    }

    public static ArrayList<BaseCardInfo> parseRecommendCards(JSONObject data) {
        return parseCardArray(data.optJSONArray("recommend_cards"));
    }

    private static ArrayList<BaseCardInfo> parseCardArray(JSONArray cards) {
        ArrayList<BaseCardInfo> list = new ArrayList<BaseCardInfo>();
        if (cards == null) {
            return list;
        }
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card == null) {
                continue;
            }
            int cardType = card.optInt("card_type");
            JSONObject topicObj = card.optJSONObject("cardinfo");
            if (cardType == 12) {
                if (topicObj != null) {
                    list.add(TopicCardInfo.fromJson(topicObj, 12));
                }
            } else if (cardType == 14) {
                list.add(BlockInfo.fromJson(card));
            } else {
                JSONObject mblogObj = card.optJSONObject("mblog");
                if (mblogObj != null) {
                    MBlogCardInfo mblog = MBlogCardInfo.fromJson(mblogObj);
                    if (topicObj != null) {
                        mblog.topicCardInfo = TopicCardInfo.fromJson(topicObj, 13);
                    }
                    list.add(mblog);
                }
            }
        }
        return list;
    }

    /**
     * One "cards" entry of xz/subject/show: {blockid, block_name, since_id, mblogs[]}. A notice
     * topic shows the block title first; a block with more posts (since_id above 0) ends with a
     * LoadMoreInfo.
     */
    public static List<BaseCardInfo> parseCards(TopicCardInfo topic, JSONObject card, boolean notice) {
        List<BaseCardInfo> list = new ArrayList<BaseCardInfo>();
        if (card == null) {
            return list;
        }
        BlockInfo block = BlockInfo.fromJson(card);
        if (notice) {
            list.add(block);
        }
        JSONArray mblogs = card.optJSONArray("mblogs");
        if (mblogs != null) {
            for (int i = 0; i < mblogs.length(); i++) {
                JSONObject mblogObj = mblogs.optJSONObject(i);
                if (mblogObj != null) {
                    MBlogCardInfo mblog = MBlogCardInfo.fromJson(mblogObj);
                    mblog.topicCardInfo = topic;
                    mblog.blockId = block.blockId;
                    list.add(mblog);
                }
            }
        }
        int sinceId = card.optInt("since_id", 0);
        if (sinceId > 0) {
            list.add(new LoadMoreInfo(block.blockId, sinceId));
        }
        return list;
    }

    /**
     * Topic guide cards (type 18) from one array of the guide response.
     */
    public static List<TopicGuideCardInfo> parseCards(JSONArray array) {
        List<TopicGuideCardInfo> list = new ArrayList<TopicGuideCardInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                TopicGuideCardInfo info = new TopicGuideCardInfo(obj);
                info.setCardType(18);
                list.add(info);
            }
        }
        return list;
    }

    public static List<UserGuideCardInfo> parseGuideCards(JSONArray array) {
        List<UserGuideCardInfo> list = new ArrayList<UserGuideCardInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(new UserGuideCardInfo(obj));
            }
        }
        return list;
    }

    /**
     * Discover cards from data.cards of xz/discover/index.
     */
    public static List<BaseCardInfo> parseDiscoverCards(JSONObject data) {
        List<BaseCardInfo> list = new ArrayList<BaseCardInfo>();
        JSONArray cards = data.optJSONArray("cards");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject obj = cards.optJSONObject(i);
                if (obj != null) {
                    list.add(DiscoverCardInfo.parseFromJson(obj));
                }
            }
        }
        return list;
    }

    /**
     * Topic types from data.list of xz/subject/tracetype.
     */
    public static ArrayList<BaseCardInfo> parseCardList(JSONObject data) {
        ArrayList<BaseCardInfo> list = new ArrayList<BaseCardInfo>();
        JSONArray types = data.optJSONArray("list");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                JSONObject obj = types.optJSONObject(i);
                if (obj != null) {
                    list.add(TraceTypeInfo.fromJson(obj));
                }
            }
        }
        return list;
    }
}
