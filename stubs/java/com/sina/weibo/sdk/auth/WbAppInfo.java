// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.WbAppInfo (not served): package and activity of the installed client.
package com.sina.weibo.sdk.auth;

public class WbAppInfo {
    private final String packageName;
    private final String authActivityName;

    public WbAppInfo(String packageName, String authActivityName) {
        this.packageName = packageName;
        this.authActivityName = authActivityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAuthActivityName() {
        return authActivityName;
    }
}
