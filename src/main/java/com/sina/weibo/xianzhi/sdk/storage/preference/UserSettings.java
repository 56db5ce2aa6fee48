/*
 * Signed-in user's identity, tokens and profile flags in the private preferences file "user"; each
 * field reads its stored value when the object is built and is saved only through commitChanges or
 * applyChanges.
 */
package com.sina.weibo.xianzhi.sdk.storage.preference;

import android.content.Context;

/**
 * 用户设置
 */
public final class UserSettings extends PreferenceStore {

    /**
     * 登录用户id
     */
    public StringPref userId = new StringPref("uid", "");

    public StringPref gsid = new StringPref("gsid", "");

    public StringPref accessToken = new StringPref("access_token", "");

    public StringPref refreshToken = new StringPref("refresh_token", "");

    /**
     * Defaults to 0 when no expiry has been stored.
     */
    public LongPref tokenExpiresTimeMillis = new LongPref("token_expires_time_millis", 0L);

    public LongPref updateAccessTokenTime = new LongPref("update_access_token_time", 0L);

    public StringPref userName = new StringPref("user_name", "");

    public BooleanPref userIsVip = new BooleanPref("user_is_vip", false);

    public LongPref cacheUserContactTime = new LongPref("cache_user_contact_time", 0L);

    public UserSettings(Context context) {
        super(context.getSharedPreferences("user", Context.MODE_PRIVATE));
    }
}
