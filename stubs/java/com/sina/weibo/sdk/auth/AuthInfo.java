// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.AuthInfo (not served): the app key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The SDK's bundle also carries the app's signature hash (key_hash); this stub's does not.
     */
    public Bundle getAuthBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appKey", appKey);
        bundle.putString("redirectUri", redirectUrl);
        bundle.putString("scope", scope);
        bundle.putString("packagename", packageName);
        return bundle;
    }
}
