/*
 * Runs a single sign-on authorization through the Weibo SDK's SsoHandler and reports the outcome
 * to an AuthStateListener. The constructor wires a WeiboAuthListener whose login callbacks pass
 * success, error and cancel on to the listener, each tagged with requestCode. startAuthorize sets
 * requestCode, checks the installed client's signature with isWeiboAppValid, and starts the
 * handler's full authorize flow only if that check passes. A quick-authorize attempt sets
 * quickAuthPending first, so its error falls back once to startAuthorize instead of reaching the
 * listener.
 */
package com.sina.weibo.xianzhi.sdk.sso.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.SecurityHelper;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weibo.xianzhi.sdk.sso.WeiboAuthListener;

public final class SsoAuthorizer {

    public Activity activity;
    public SsoHandler ssoHandler;
    /**
     * Set just before a quick authorize, then read and cleared in onLoginError, so only the first
     * error after it triggers the fallback.
     */
    boolean quickAuthPending = false;
    WeiboAuthListener authHelper;

    private AuthStateListener listener;
    public int requestCode;

    /**
     * Looks up the package "com.sina.weibo" and returns true only when its versionCode is greater
     * than 935; a missing package is caught and gives false.
     */
    public static boolean isWeiboVersionSupported(Context context) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    "com.sina.weibo", 0);
            if (packageInfo != null) {
                if (packageInfo.versionCode > 935) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public SsoAuthorizer(Activity activity, AuthStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        authHelper = new WeiboAuthListener(activity);
        ssoHandler = new SsoHandler(activity);
        authHelper.listener = new WeiboAuthListener.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                listener.onSuccess(requestCode);
            }

            @Override
            public void onLoginError(int code, String message) {
                if (quickAuthPending) {
                    // Clearing the flag before retrying sends any error from the retried full
                    // authorize to the listener instead of retrying again.
                    quickAuthPending = false;
                    startAuthorize();
                } else {
                    listener.onError(requestCode, code, message);
                }
            }

            @Override
            public void onLoginCancel() {
                listener.onCancel(requestCode);
            }
        };
    }

    public void startAuthorize() {
        // Overwrites any value set on the public field earlier, so every later callback reports
        // 201.
        requestCode = 201;
        // When the check fails it has already passed a failure to authHelper, so nothing more is
        // started here.
        if (isWeiboAppValid()) {
            ssoHandler.authorize(authHelper);
        }
    }

    /**
     * Builds an auth Intent aimed at the client's auth activity and asks SecurityHelper whether
     * that target's signature is valid. Returns false only when the client is installed and the
     * check fails. Any exception leaves the result true, so authorization is still attempted.
     */
    public final boolean isWeiboAppValid() {
        boolean result = true;
        try {
            WbAppInfo wbAppInfo = WeiboAppManager.getInstance(activity).getWbAppInfo();
            Intent intent = new Intent();
            intent.setClassName(wbAppInfo.getPackageName(), wbAppInfo.getAuthActivityName());
            intent.putExtras(WbSdk.getAuthInfo().getAuthBundle());
            intent.putExtra("_weibo_command_type", 3);
            intent.putExtra("_weibo_transaction", String.valueOf(System.currentTimeMillis()));
            intent.putExtra("aid", Utility.getAid(activity, WbSdk.getAuthInfo().getAppKey()));
            if (ssoHandler.isWbAppInstalled() && !SecurityHelper.validateAppSignatureForIntent(activity, intent)) {
                // The failure goes to authHelper with code "9000" rather than straight to the
                // listener.
                WbConnectErrorMessage message = new WbConnectErrorMessage("not install release weibo client!!!!!", "9000");
                authHelper.onFailure(message);
                result = false;
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Receives the outcome of an authorization. Each method gets the requestCode that is current
     * when the result arrives.
     */
    public interface AuthStateListener {
        void onSuccess(int requestCode);
        void onError(int requestCode, int resultCode, String message);
        void onCancel(int requestCode);
    }
}
