/*
 * Holds a cover's thumbnail and origin URLs read from JSON; optString yields empty strings for
 * missing keys, and the empty constructor leaves both null.
 */
package com.sina.weibo.xianzhi.login.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CoverInfo implements Serializable {

    public String thumbUrl;

    private String originUrl;

    public CoverInfo(JSONObject jsonObject) {
        thumbUrl = jsonObject.optString("thumb_url");
        originUrl = jsonObject.optString("origin_url");
    }

    public CoverInfo() {
    }
}
