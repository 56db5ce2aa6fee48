/*
 * Lifecycle of a page event source: init hands over the activity and manager, start and stop
 * follow registration, and destory releases it.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import android.app.Activity;

import com.sina.weibo.xianzhi.sdk.browser.ActivityProvider;

/**
 * 向页面派发事件的对象，页面 register 后由 JSBridgeManager 启动，unregister 或解绑时停止。
 */
public interface JSBridgeEventDispatcher {

    void init(Activity activity, ActivityProvider browserContext, JSBridgeManager manager);

    void start();

    void stop();

    void destory();
}
