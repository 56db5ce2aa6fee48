// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served). It makes up no login:
// authorize hands the request to the maker's app installed on the device (the page WbAppInfo names) and passes on
// what that app answers; without the app it reports a failure (the web sign-in page is not rebuilt).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** Request code of the app's sign-in page; the calling activity hands its result to authorizeCallBack. */
    private static final int REQUEST_CODE_SSO = 0x5350;
    private final Activity activity;
    private WbAuthListener pending;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isWbAppInstalled() {
        return WeiboAppManager.getInstance(activity).getWbAppInfo() != null;
    }

    public void authorize(WbAuthListener listener) {
        WbAppInfo app = WeiboAppManager.getInstance(activity).getWbAppInfo();
        if (app == null) {
            if (listener != null) {
                listener.onFailure(new WbConnectErrorMessage("weibo client not installed and web auth not available", "-1"));
            }
            return;
        }
        pending = listener;
        Intent intent = new Intent();
        intent.setClassName(app.getPackageName(), app.getAuthActivityName());
        intent.putExtras(WbSdk.getAuthInfo().getAuthBundle());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO);
    }

    /** The app signs in with the account it holds, so a quick authorize asks it the same way. */
    public void quickAuthorize(WbAuthListener listener) {
        authorize(listener);
    }

    /** The app's answer: RESULT_OK carries the token bundle (uid, access_token, expires_in), anything else is a cancel. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO || pending == null) {
            return;
        }
        WbAuthListener listener = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(new Oauth2AccessToken(data != null ? data.getExtras() : null));
        } else {
            listener.cancel();
        }
    }
}
