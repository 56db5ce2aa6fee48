package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header card of the tracked feed (xz/subject/trace): the user's own topics, card type 27.
 */
public class TopicTrackHeaderInfo extends BaseCardInfo implements Serializable {

    public List<TopicMineInfo> topicList = new ArrayList<TopicMineInfo>();

    /**
     * data is the reply's data object; its "my_subjects" array holds the topics.
     */
    public static TopicTrackHeaderInfo fromJson(JSONObject data) {
        TopicTrackHeaderInfo info = new TopicTrackHeaderInfo();
        info.cardType = 27;
        JSONArray topics = data.optJSONArray("my_subjects");
        if (topics != null) {
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.optJSONObject(i);
                if (topic != null) {
                    info.topicList.add(TopicMineInfo.fromJson(topic));
                }
            }
        }
        return info;
    }
}
