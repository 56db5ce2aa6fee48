/*
 * Turns one discover section from JSON into header fields and a flat list of TopicCardInfo. The
 * style value chooses both the cardType and how the nested cardlist array is read. Unknown styles
 * and missing or empty cardlist arrays give a card with cardType 15 and no topics.
 */
package com.sina.weibo.xianzhi.discover.model;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverCardInfo extends BaseCardInfo implements Serializable {

    public String name;

    public String id;

    private String icon;

    public String iconName;

    private String style;

    /**
     * Starts empty and is never replaced, so callers can iterate it without a null check.
     */
    public List<TopicCardInfo> topicList = new ArrayList<>();

    /**
     * Every string field falls back to an empty string, because optString is used.
     */
    public static DiscoverCardInfo parseFromJson(JSONObject object) {
        DiscoverCardInfo discover = new DiscoverCardInfo();
        discover.name = object.optString("name");
        discover.id = object.optString("id");
        discover.iconName = object.optString("icon_name");
        discover.icon = object.optString("icon");
        discover.style = object.optString("style");
        discover.cardType = 15;

        JSONArray cardlistArray = object.optJSONArray("cardlist");
        if (cardlistArray != null && cardlistArray.length() > 0) {
            if (TextUtils.equals(discover.style, "big")) {
                discover.cardType = 26;
                // Only the first inner array is read for this style. Example: cardlist [[a,b],[c]]
                // gives topics a and b here, but a, b and c under "small".
                JSONArray big = cardlistArray.optJSONArray(0);
                if (big != null && big.length() > 0) {
                    for (int i = 0; i < big.length(); i++) {
                        JSONObject topicObj = big.optJSONObject(i);
                        if (topicObj != null) {
                            // Entries that are not JSON objects are skipped; each topic is parsed
                            // with the same type value, 15.
                            TopicCardInfo topic = TopicCardInfo.fromJson(topicObj, 15);
                            discover.topicList.add(topic);
                        }
                    }
                }

            } else if (TextUtils.equals(discover.style, "small")) {
                discover.cardType = 25;
                // Flattens all rows in order and skips entries that are not arrays or objects.
                for (int i = 0; i < cardlistArray.length(); i++) {
                    JSONArray small = cardlistArray.optJSONArray(i);
                    if (small != null) {
                        for (int j = 0; j < small.length(); j++) {
                            JSONObject topicObj = small.optJSONObject(j);
                            if (topicObj != null) {
                                TopicCardInfo topic = TopicCardInfo.fromJson(topicObj, 15);
                                discover.topicList.add(topic);
                            }
                        }
                    }
                }
            }
        }
        return discover;
    }
}
