/*
 * Holds one user parsed from a JSON object (name, avatars, counts, links) and writes the same keys
 * back out through toJson. Users built with pinyin enabled also get a lowercase pinyin form of the
 * screen name, taken from the JSON or computed with PinyinHelper, and a groupName set to its
 * uppercase first letter or "#". Equality rests on id alone.
 */
package com.sina.weibo.xianzhi.topic.model;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.common.PinyinHelper;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicUser extends BaseCardInfo implements Serializable {

    public long id;
    public String screenName;
    private String schemeUrl;
    public String h5Url;
    private String profileImageUrl;
    private String avatarHd;
    public String avatarLarge;
    private String description;

    public long followersCount;
    private long friendsCount;
    private boolean xzInvited;
    private String screenNamePinyin;

    public String groupName;

    /**
     * Set before loadFromJson runs, because loadFromJson and setScreenNamePinyin both read it to
     * decide whether pinyin and groupName get filled.
     */
    private boolean isInitPinyin = false;

    private static final String TAG = TopicUser.class.getSimpleName();

    public TopicUser(JSONObject jsonObject) {
        loadFromJson(jsonObject);
    }

    /**
     * The byte argument only selects this overload: pinyin is enabled and groupName comes from the
     * pinyin, since the empty group name passed on is never applied.
     */
    public TopicUser(JSONObject jsonObject, byte b) {
        this(jsonObject, "", true);
    }

    /**
     * Pinyin stays off here; a non-empty groupName overrides the field after parsing.
     */
    public TopicUser(JSONObject jsonObject, String groupName) {
        this(jsonObject, groupName, false);
    }

    private TopicUser(JSONObject jsonObject, String groupName, boolean isInitPinyin) {
        this.isInitPinyin = isInitPinyin;
        loadFromJson(jsonObject);
        if (!TextUtils.isEmpty(groupName)) {
            this.groupName = groupName;
        }
    }


    private void loadFromJson(JSONObject json) {
        id = json.optLong("id");
        screenName = json.optString("screen_name");
        profileImageUrl = json.optString("profile_image_url");
        avatarHd = json.optString("avatar_hd");
        avatarLarge = json.optString("avatar_large");
        description = json.optString("description");
        followersCount = json.optInt("followers_count");
        xzInvited = json.optBoolean("xz_invited", false);
        friendsCount = json.optInt("friends_count");
        schemeUrl = json.optString("scheme_url");
        h5Url = json.optString("h5_url");
        if (isInitPinyin) {
            // A pinyin value supplied in the JSON wins; only when it is missing or empty is one
            // computed from screenName.
            setScreenNamePinyin(json.optString("screen_name_pinyin"));
            if (TextUtils.isEmpty(screenNamePinyin)) {
                setScreenNamePinyin(toPinyin(screenName));
            }
        }

    }

    /**
     * Returns "" for an empty name or when PinyinHelper did not initialize; otherwise concatenates
     * getPinyin for each char and lowercases the result. init is called on every invocation.
     */
    private static String toPinyin(String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            return "";
        }
        PinyinHelper.init(AppContext.application);
        String pinyin;
        if (TextUtils.isEmpty(screenName)) {
            pinyin = "";
        } else if (!PinyinHelper.initialized) {
            pinyin = "";
        } else {
            StringBuilder builder = new StringBuilder();
            int length = screenName.length();
            for (int i = 0; i < length; i++) {
                builder.append(PinyinHelper.getPinyin(screenName.charAt(i)));
            }
            pinyin = builder.toString();
        }
        return pinyin.toLowerCase();
    }

    /**
     * Computes the pinyin lazily on first read, and an empty result is recomputed on each call.
     * With pinyin disabled this leaves groupName untouched.
     */
    public final String getScreenNamePinyin() {
        if (TextUtils.isEmpty(screenNamePinyin)) {
            setScreenNamePinyin(toPinyin(screenName));
        }
        return screenNamePinyin;
    }


    private void setScreenNamePinyin(String screenNamePinyin) {
        this.screenNamePinyin = screenNamePinyin;
        if (isInitPinyin) {
            if (TextUtils.isEmpty(screenNamePinyin)) {
                groupName = "#";
            } else {
                // Only a first char from 'a' to 'z' gives an index 0..25: pinyin "zhang" gives 25
                // and groupName "Z", while "1abc" gives a negative index and "#". An uppercase
                // first letter supplied in the JSON also falls to "#".
                int charIndex = screenNamePinyin.charAt(0) - 'a';
                if (charIndex >= 0 && charIndex < 26) {
                    groupName = String.valueOf(screenNamePinyin.charAt(0)).toUpperCase();
                } else {
                    groupName = "#";
                }
            }
        }
    }


    /**
     * Uses the same keys loadFromJson reads, so the output can be parsed back into a user with the
     * same id; groupName is not written.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("screen_name", screenName);
            jsonObject.put("screen_name_pinyin", screenNamePinyin);
            jsonObject.put("profile_image_url", profileImageUrl);
            jsonObject.put("avatar_hd", avatarHd);
            jsonObject.put("avatar_large", avatarLarge);
            jsonObject.put("description", description);
            jsonObject.put("followers_count", followersCount);
            jsonObject.put("friends_count", friendsCount);
            jsonObject.put("xz_invited", xzInvited);
            jsonObject.put("scheme_url", schemeUrl);
            jsonObject.put("h5_url", h5Url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        // Two users with the same id are equal even when every other field differs.
        if (o instanceof TopicUser) {
            TopicUser user = (TopicUser) o;
            return id == user.id;
        }
        return false;
    }


}
