// Stand-in for the sign-in SDK's com.sina.weibo.sdk.WbSdk (not served): keeps the AuthInfo given at install.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        if (authInfo == null) {
            throw new RuntimeException("please install WbSdk first");
        }
        return authInfo;
    }
}
