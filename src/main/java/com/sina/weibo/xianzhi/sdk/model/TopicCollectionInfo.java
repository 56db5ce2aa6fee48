/*
 * Parses a topic collection card. cover is always a non-null CoverImageBean whose URLs stay null
 * when the JSON has no cover object. cardType is not set here, so it remains 0.
 */
package com.sina.weibo.xianzhi.sdk.model;

import org.json.JSONObject;

public class TopicCollectionInfo extends BaseCardInfo {

    public String cardId;
    public String topicUrl;
    public CoverImageBean cover;
    public String title;
    public String summary;

    public static TopicCollectionInfo fromJson(JSONObject json) {
        TopicCollectionInfo tci = new TopicCollectionInfo();
        tci.cardId = json.optString("cardid");
        tci.cover = new CoverImageBean();
        // Each optJSONObject call looks up the same cover object again.
        if (json.optJSONObject("cover") != null) {
            tci.cover.origin_url = json.optJSONObject("cover").optString("origin_url");
            tci.cover.thumb_url = json.optJSONObject("cover").optString("thumb_url");
        }
        tci.title = json.optString("title");
        tci.summary = json.optString("summary");
        return tci;
    }

}
