// Stand-in for the sign-in SDK's com.sina.weibo.sdk.WeiboAppManager (not served): looks up the maker's app on the device.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Looks the app up through the given context each time (it may be installed or removed meanwhile). */
    public static WeiboAppManager getInstance(Context context) {
        return new WeiboAppManager(context);
    }

    /** The installed client, or null when the maker's app is not installed. */
    public WbAppInfo getWbAppInfo() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return new WbAppInfo(WEIBO_PACKAGE, launch.getComponent().getClassName());
    }
}
