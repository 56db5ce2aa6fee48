/*
 * Builds a sign-in status from a JSON object with optBoolean, optInt and optString, so missing
 * keys give false, 0 and an empty string instead of throwing.
 */
package com.sina.weibo.xianzhi.profile.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到状态信息
 */

public class SignStatusInfo implements Serializable {
    public boolean isSingned;

    public String text;

    private int total;

    public static SignStatusInfo parse(JSONObject object) {
        SignStatusInfo info = new SignStatusInfo();
        info.isSingned = object.optBoolean("is_signin");
        info.total = object.optInt("total");
        info.text = object.optString("text");
        return info;
    }
}
