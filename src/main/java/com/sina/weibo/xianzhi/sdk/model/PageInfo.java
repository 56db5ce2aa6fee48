/*
 * Link or news preview filled in place by readFromJson; MBlogCardInfo uses it for both news_info
 * and page_info.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PageInfo implements Serializable {

    public String imageUrl;
    public String linkUrl;
    public String title;
    private String content1;
    public String content2;

    public final void readFromJson(JSONObject json) {
        JSONObject jsonPicObj = json.optJSONObject("page_pic");
        // imageUrl is set only when page_pic exists. Otherwise it keeps its prior value, which is
        // null on a new instance.
        if (jsonPicObj != null) {
            imageUrl = jsonPicObj.optString("des_url");
        }
        linkUrl = json.optString("page_url");
        title = json.optString("page_title");
        content1 = json.optString("content1");
        content2 = json.optString("content2");
    }

}
