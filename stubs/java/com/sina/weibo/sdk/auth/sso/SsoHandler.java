// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served). It never fakes a login:
// the stand-in speaks neither the client's SSO protocol nor the web OAuth page, so every authorize reports a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isWbAppInstalled() {
        return WeiboAppManager.getInstance(activity).getWbAppInfo() != null;
    }

    public void authorize(WbAuthListener listener) {
        reportUnavailable(listener);
    }

    public void quickAuthorize(WbAuthListener listener) {
        reportUnavailable(listener);
    }

    /** No auth activity is ever started by this stand-in, so there is no result to deliver. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private void reportUnavailable(WbAuthListener listener) {
        if (listener == null) {
            return;
        }
        if (isWbAppInstalled()) {
            listener.onFailure(new WbConnectErrorMessage("sso auth is not available in this build", "-1"));
        } else {
            listener.onFailure(new WbConnectErrorMessage("weibo client not installed and web auth not available", "-1"));
        }
    }
}
