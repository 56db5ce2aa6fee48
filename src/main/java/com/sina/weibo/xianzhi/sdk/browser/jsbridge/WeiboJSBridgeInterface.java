/*
 * Exposes two methods to page JavaScript and forwards them to a JSBridgeManager on the activity's
 * UI thread. invoke only asks the manager to make the page flush its message queue. transferData
 * hands the page's JSON string to onJSBridgeTransferData along with this object's activity and
 * WebView.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sina.weibo.sdk.utils.LogUtil;

public class WeiboJSBridgeInterface {

    private JSBridgeManager mJSBridgeManager;
    private WebView view;
    private Activity activity;

    public WeiboJSBridgeInterface(Activity activity, JSBridgeManager mJSBridgeManager, WebView view) {
        this.activity = activity;
        this.mJSBridgeManager = mJSBridgeManager;
        this.view = view;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so the work is posted to
     * the UI thread, where WebView methods must be called.
     */
    @JavascriptInterface
    public void invoke() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("jsbridge", "invoke");
                mJSBridgeManager.sendMessage(view);

            }
        });
    }

    /**
     * The string is captured as final for the Runnable and is passed on unchanged; the manager
     * ignores empty or non-JSON data.
     */
    @JavascriptInterface
    public void transferData(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("jsbridge", "transferData=" + data);
                if (mJSBridgeManager != null) {
                    mJSBridgeManager.onJSBridgeTransferData(activity, view, data);
                }
            }
        });
    }
}
