// Stand-in for the sign-in SDK's com.sina.weibo.sdk.utils.Utility (not served): the per-app device aid, computed locally.
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class Utility {
    public static String getAid(Context context, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5.hexdigest(String.valueOf(appKey) + ":" + androidId + ":" + context.getPackageName());
    }
}
