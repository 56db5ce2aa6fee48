package com.sina.weibo.xianzhi.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import java.util.UUID;

/**
 * Identity of a visitor who is not signed in: the sign-in SDK's aid, and a guest uid made once on
 * this device and kept in AppSettings.guestUserId.
 */
public final class GuestSession {
    private static String aid;

    private GuestSession() {
    }

    public static synchronized String getAid() {
        if (TextUtils.isEmpty(aid)) {
            try {
                aid = Utility.getAid(AppContext.application, WbSdk.getAuthInfo().getAppKey());
            } catch (Exception e) {
            }
        }
        return aid == null ? "" : aid;
    }

    public static synchronized String getGuestUid(Context context) {
        AppSettings settings = ManagerProvider.getPrimaryManager();
        String guestUid = settings.guestUserId.value;
        if (TextUtils.isEmpty(guestUid)) {
            guestUid = UUID.randomUUID().toString().replace("-", "");
            settings.guestUserId.set(guestUid).applyChanges();
        }
        return guestUid;
    }
}
