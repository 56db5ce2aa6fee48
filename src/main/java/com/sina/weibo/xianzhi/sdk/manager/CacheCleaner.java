/*
 * Signs the user out locally by blanking the static session in LoginChecker and the matching
 * UserSettings entries, then committing the settings.
 */
package com.sina.weibo.xianzhi.sdk.manager;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.storage.preference.UserSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

/**
 * Drops the signed-in session from memory and from UserSettings.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /**
     * Only session fields are reset; device values in LoginChecker such as imei, deviceId and
     * fcode stay as they are.
     */
    public static void clearSessionData(Context context) {
        LoginChecker.uid = "";
        LoginChecker.gsid = "";
        LoginChecker.token = "";
        LoginChecker.expireTime = 0L;
        LoginChecker.userName = "";
        UserSettings settings = ManagerProvider.getSecondaryManager();
        settings.userId.set("");
        settings.gsid.set("");
        settings.accessToken.set("");
        settings.refreshToken.set("");
        settings.tokenExpiresTimeMillis.set(0L);
        settings.userName.set("");
        // The VIP flag is cleared as well, because saveLoginResult stores it together with the
        // session.
        settings.userIsVip.set(false);
        settings.commitChanges();
    }
}
