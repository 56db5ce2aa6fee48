/*
 * Extends the user model parsed by WeiboUserInfo with card fields read from the same JSON object.
 * Every field uses an opt getter, so absent keys give an empty string, 0 or false instead of
 * throwing. The followers count arrives preformatted as followers_count_str, while the friends
 * count is numeric. getH5Url returns the h5_url value.
 */
package com.sina.weibo.xianzhi.profile.usercard;

import com.sina.weibo.xianzhi.sdk.model.WeiboUserInfo;

import org.json.JSONObject;

/**
 * 微博用户名片信息
 */
public class UserCardInfo extends WeiboUserInfo {

    String verifiedReason;

    String gender;

    String followersCount;

    int friendsCount;

    Boolean followed;

    int subjectOwn;

    int subjectFollowed;

    @Override
    public final String getH5Url() {
        return h5Url;
    }

    String h5Url;

    //微博协议
    String schemeUrl;

    public UserCardInfo(JSONObject object) {
        super(object);
        verifiedReason = object.optString("verified_reason");
        gender = object.optString("gender");
        followersCount = object.optString("followers_count_str");
        friendsCount = object.optInt("friends_count");
        followed = object.optBoolean("followed");
        subjectOwn = object.optInt("subject_own");
        subjectFollowed = object.optInt("subject_followed");
        schemeUrl = object.optString("scheme_url");
        h5Url = object.optString("h5_url");
    }

}
