/*
 * Reads one topic card from JSON: id, nested cover, title, URL, oid, and the followed and
 * push-notice flags. Missing string keys become empty strings and missing flags become false,
 * through the opt accessors.
 */
package com.sina.weibo.xianzhi.login.model;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class TopicGuideCardInfo extends BaseCardInfo implements Serializable {

    public String cardId;
    public CoverInfo cover;
    public String title;
    /**
     * followed and pushNotice are public, and the card view writes to them when the user changes
     * either state.
     */
    public boolean followed;
    private String url;
    private String oid;
    public boolean pushNotice;

    public TopicGuideCardInfo(JSONObject jsonObject) {
        cardId = jsonObject.optString("cardid");
        JSONObject jcover = jsonObject.optJSONObject("cover");
        cover = new CoverInfo(jcover);
        title = jsonObject.optString("title");
        followed = jsonObject.optBoolean("followed");
        url = jsonObject.optString("url");
        oid = jsonObject.optString("oid");
        pushNotice = jsonObject.optBoolean("push_notice");
    }

}
