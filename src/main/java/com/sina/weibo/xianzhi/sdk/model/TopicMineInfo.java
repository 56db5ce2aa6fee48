/*
 * Parses a "my topic" card with the fixed type 27, reading the id from card_id and the image URL
 * from the origin key.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 我的话题
 */
public class TopicMineInfo extends BaseCardInfo implements Serializable {

    public String cardId;
    public String title;
    public String originUrl;
    @SuppressWarnings("unused")
    private String url;

    public static TopicMineInfo fromJson(JSONObject jsonObject) {
        TopicMineInfo info = new TopicMineInfo();
        // A missing card_id yields an empty string rather than null.
        info.cardId = jsonObject.optString("card_id", "");
        info.title = jsonObject.optString("title");
        info.originUrl = jsonObject.optString("origin");
        info.url = jsonObject.optString("url", "");
        info.cardType = 27;
        return info;
    }

}
