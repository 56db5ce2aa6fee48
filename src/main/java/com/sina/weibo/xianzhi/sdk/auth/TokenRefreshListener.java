/*
 * Applies a token-refresh reply to the in-memory session in LoginChecker and to UserSettings, then
 * commits the settings once.
 */
package com.sina.weibo.xianzhi.sdk.auth;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.storage.preference.UserSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.json.JSONObject;

/**
 * Takes the reply of xz/user/refreshtoken (data {gsid, access_token, refresh_token}): the new
 * values replace the session's, and the refresh time is recorded so the next refresh waits a day.
 */
public final class TokenRefreshListener implements SuccessListener {

    @Override
    public void onSuccess(Object response) {
        // A response that is not a JSONObject, or one with no data object, changes nothing, not
        // even the refresh time.
        JSONObject data = response instanceof JSONObject ? ((JSONObject) response).optJSONObject("data") : null;
        if (data == null) {
            return;
        }
        UserSettings settings = ManagerProvider.getSecondaryManager();
        String gsid = data.optString("gsid");
        // An empty or missing value keeps the current one, so a reply carrying only gsid leaves
        // the access token as it was.
        if (!TextUtils.isEmpty(gsid)) {
            LoginChecker.gsid = gsid;
            settings.gsid.set(gsid);
        }
        String token = data.optString("access_token");
        if (!TextUtils.isEmpty(token)) {
            LoginChecker.token = token;
            settings.accessToken.set(token);
        }
        // The refresh token has no LoginChecker field, so it is kept only in settings.
        String refreshToken = data.optString("refresh_token");
        if (!TextUtils.isEmpty(refreshToken)) {
            settings.refreshToken.set(refreshToken);
        }
        // The time is stamped whenever data is present, even if every field in it was empty.
        settings.updateAccessTokenTime.set(System.currentTimeMillis());
        settings.commitChanges();
    }
}
