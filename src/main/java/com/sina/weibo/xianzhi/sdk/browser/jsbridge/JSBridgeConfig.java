package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import com.sina.weibo.xianzhi.sdk.browser.jsbridge.action.LoginWithALTAction;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.action.SetTaskRemindAction;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.util.JSBridgeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面可调用的 action 与可注册的事件。action 名是类的简单类名（JSBridgeUtils.getActionName）。
 */
public final class JSBridgeConfig {

    private static final Class<?>[] ACTIONS = {LoginWithALTAction.class, SetTaskRemindAction.class};

    /**
     * A new action for each call, or null for an unknown name.
     */
    public static JSBridgeAction getActionInstance(String name) {
        for (Class<?> clazz : ACTIONS) {
            if (JSBridgeUtils.getActionName(clazz).equals(name)) {
                try {
                    return (JSBridgeAction) clazz.newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Dispatchers started with every page; the app has none.
     */
    public static Map<String, JSBridgeEventDispatcher> getDefaultEventDispatcherInstances() {
        return new HashMap<String, JSBridgeEventDispatcher>();
    }

    /**
     * The dispatcher a page may register by name; the app has none, so registering answers
     * "action not found".
     */
    public static JSBridgeEventDispatcher getEventDispatcher(String action) {
        return null;
    }
}
