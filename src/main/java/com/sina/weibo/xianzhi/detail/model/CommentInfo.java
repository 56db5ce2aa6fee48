/*
 * Parses one comment object from a JSON reply into a card model, filling plain fields directly and
 * building user, link, image and reply data through their own fromJson helpers. Replies under
 * "comments" are parsed by calling fromJson again, so a comment carries its nested replies as
 * further CommentInfo objects. Missing keys fall back to the opt* defaults of org.json instead of
 * throwing.
 */
package com.sina.weibo.xianzhi.detail.model;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.UrlStruct;
import com.sina.weibo.xianzhi.sdk.model.WeiboUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance created by fromJson gets the same card type, nested replies included.
 */
public class CommentInfo extends BaseCardInfo {
    public String time;
    public Long id;
    public Long rootId;
    public int totalNum;
    public String text;
    public String userName;
    public String userAvatar;
    private WeiboUserInfo userInfo;
    public boolean like;
    public int likeCount;
    public String moreInfo;

    public List<UrlStruct> urlStructList = new ArrayList<>();

    public List<CommentInfo> comments = new ArrayList<>();

    public CardImage cardImage;

    private boolean disableReply;

    /**
     * Returns a new object each call. Because optLong never returns null, id and rootId are always
     * set, to zero when the key is absent.
     */
    public static CommentInfo fromJson(JSONObject jsonObject) {
        CommentInfo m = new CommentInfo();
        m.time = jsonObject.optString("time");
        m.id = jsonObject.optLong("id");
        m.rootId = jsonObject.optLong("rootid");
        m.text = jsonObject.optString("text");
        m.disableReply = jsonObject.optBoolean("disable_reply");
        m.like = jsonObject.optBoolean("liked");
        m.likeCount = jsonObject.optInt("like_count");
        m.totalNum = jsonObject.optInt("total_number");

        // Name and avatar are copied out of the parsed user so views can read them without the
        // user object; without a "user" key both stay null.
        JSONObject userJson = jsonObject.optJSONObject("user");
        if (userJson != null) {
            WeiboUserInfo userInfo = new WeiboUserInfo(userJson);
            m.userInfo = userInfo;
            m.userName = userInfo.screenName;
            m.userAvatar = userInfo.avatarLarge;
        }
        JSONArray urlArray = jsonObject.optJSONArray("url_struct");
        if (urlArray != null && urlArray.length() > 0) {

            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            for (int i = 0; i < urlArray.length(); i++) {
                JSONObject jo = urlArray.optJSONObject(i);
                if (jo != null) {
                    UrlStruct url = UrlStruct.fromJson(jo);
                    m.urlStructList.add(url);
                }
            }
        }

        // Only the first element of "imgs" is used; with three images, cardImage holds the first
        // and the other two are dropped.
        JSONArray imgs = jsonObject.optJSONArray("imgs");
        if (imgs != null && imgs.length() > 0) {
            JSONObject jo = imgs.optJSONObject(0);
            if (jo != null) {
                m.cardImage = CardImage.fromJson(jo);
            }
        }


        // Each reply is parsed by this same method, so the reply depth follows the JSON depth.
        JSONArray commentArray = jsonObject.optJSONArray("comments");
        if (commentArray != null && commentArray.length() > 0) {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject jo = commentArray.optJSONObject(i);
                if (jo != null) {
                    CommentInfo temp = fromJson(jo);
                    m.comments.add(temp);
                }
            }
        }

        JSONObject moreInfoJson = jsonObject.optJSONObject("more_info");
        if (moreInfoJson != null) {
            m.moreInfo = moreInfoJson.optString("text");
        }

        m.cardType = 17;
        return m;
    }

}
