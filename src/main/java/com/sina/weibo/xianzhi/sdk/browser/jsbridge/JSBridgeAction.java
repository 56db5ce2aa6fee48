/*
 * Contract for one bridge action: it is started with the calling page's activity, WebView and
 * message, and reports its outcome through the listener.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.sina.weibo.xianzhi.sdk.browser.ActivityProvider;

/**
 * 一个 js 可以调用的 action；结果通过 ActionListener 回给 JSBridgeManager。
 */
public interface JSBridgeAction {

    /**
     * Because the listener is passed in, an action can finish later and call onActionDone then.
     */
    void startAction(Activity activity, WebView webview, ActivityProvider context,
                     JSBridgeInvokeMessage message, ActionListener listener);

    interface ActionListener {
        void onActionDone(JSBridgeResponseResult result);
    }
}
