/*
 * Copies the session's uid and gsid from LoginChecker into WebView cookies for the API server base
 * URLs, so pages on those hosts see the signed-in user. One shared instance exists, and sync reads
 * the static session each time it runs, so it has to be called again after the session changes.
 */
package com.sina.weibo.xianzhi.sdk.browser.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.sina.weibo.xianzhi.sdk.ServerToggle;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.network.endpoints.ServerUrlProvider;

/**
 * 同步登录态到 WebView 的 CookieManager：web 页面与带 Cookie 头的请求都从这里读取会话。
 */
public final class CookieSyncHelper {
    private static CookieSyncHelper instance;
    private final Context context;

    private CookieSyncHelper(Context context) {
        this.context = context;
    }

    public static synchronized CookieSyncHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an Activity; a null context is stored as null.
            instance = new CookieSyncHelper(context != null ? context.getApplicationContext() : null);
        }
        return instance;
    }

    /**
     * Writes uid and gsid of the current session as cookies of the server in use; with no session
     * nothing is written.
     */
    public void sync() {
        // Both values are needed; if either is empty, cookies already set are left in place, not
        // cleared.
        if (TextUtils.isEmpty(LoginChecker.uid) || TextUtils.isEmpty(LoginChecker.gsid)) {
            return;
        }
        ServerUrlProvider provider = new ServerUrlProvider();
        // With the test server on, only the debug base gets cookies; otherwise both the HTTP and
        // HTTPS bases do, since requests may use either.
        String[] urls = ServerToggle.testServerEnabled ? new String[]{provider.getDebugUrl()}
                : new String[]{provider.getHttpUrl(), provider.getHttpsUrl()};
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String url : urls) {
            cookieManager.setCookie(url, "uid=" + LoginChecker.uid + "; path=/");
            cookieManager.setCookie(url, "gsid=" + LoginChecker.gsid + "; path=/");
        }
        // Writes the cookies set above to persistent storage.
        cookieManager.flush();
    }
}
