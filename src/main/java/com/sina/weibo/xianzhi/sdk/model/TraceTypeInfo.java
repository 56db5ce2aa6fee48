/*
 * Parses a trace-type card with explicit defaults: to is 1, types and interacts are the string
 * "0", and the other strings are empty. defaultPhoto is never read and cardType is never set, so
 * they stay null and 0.
 */
package com.sina.weibo.xianzhi.sdk.model;

import org.json.JSONObject;

public class TraceTypeInfo extends BaseCardInfo {

    public int to;
    public String icon;
    @SuppressWarnings("unused")
    private String title;
    public String text;
    public String types;
    public String interacts;
    public String defaultPhoto;

    public static TraceTypeInfo fromJson(JSONObject json) {
        TraceTypeInfo tci = new TraceTypeInfo();
        tci.to = json.optInt("to", 1);
        tci.icon = json.optString("icon", "");
        tci.title = json.optString("title", "");
        tci.text = json.optString("text", "");
        tci.types = json.optString("types", "0");
        tci.interacts = json.optString("interacts", "0");
        return tci;
    }

}
