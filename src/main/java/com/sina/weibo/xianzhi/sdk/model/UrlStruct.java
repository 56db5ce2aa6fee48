/*
 * Parses one url_struct entry into its title, type picture, origin, long and short URLs, plus an
 * optional image.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UrlStruct implements Serializable {

    public String urlTitle;
    public String urlTypePic;
    private String urlShort;
    private String urlLong;
    public String urlOrigin;
    public CardImage cardImage;

    public static UrlStruct fromJson(JSONObject json) {
        UrlStruct urlStruct = new UrlStruct();
        JSONObject picInfosObj = json.optJSONObject("pic_infos");
        // pic_infos is parsed as a CardImage; cardImage stays null when it is absent.
        if (picInfosObj != null) {
            urlStruct.cardImage = CardImage.fromJson(picInfosObj);
        }
        urlStruct.urlTitle = json.optString("url_title");
        urlStruct.urlTypePic = json.optString("url_type_pic");
        // The url_ori key is stored as urlOrigin.
        urlStruct.urlOrigin = json.optString("url_ori");
        urlStruct.urlLong = json.optString("url_long");
        urlStruct.urlShort = json.optString("url_short");
        return urlStruct;
    }

}
