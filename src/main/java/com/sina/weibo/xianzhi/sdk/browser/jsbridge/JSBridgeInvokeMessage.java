/*
 * Parses one bridge message from a page into its type, callback id, action and params. build is
 * the only way these fields are filled; curWebUrl is set separately by the caller.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 页面发来的一条消息：{"__msg_type":"call|register|unregister","__callback_id":"..","action":"..","params":{..}}。
 */
public class JSBridgeInvokeMessage {

    private String msgType;

    private String callBackId;

    private String action;

    private String params;

    private String curWebUrl;

    /**
     * Null for a null object or one without a message type or action.
     */
    public static JSBridgeInvokeMessage build(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSBridgeInvokeMessage message = new JSBridgeInvokeMessage();
        message.msgType = json.optString("__msg_type");
        message.callBackId = json.optString("__callback_id");
        message.action = json.optString("action");
        JSONObject params = json.optJSONObject("params");
        // params is kept as a string. An object is serialized, so {"a":1} becomes the text
        // {"a":1}; anything else is read with optString, so a missing params gives an empty
        // string.
        message.params = params != null ? params.toString() : json.optString("params");
        // Only the type and action are required; callBackId may be empty. For example, a message
        // with an action but no __msg_type is rejected.
        if (TextUtils.isEmpty(message.msgType) || TextUtils.isEmpty(message.action)) {
            return null;
        }
        return message;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }

    public void setCurWebUrl(String curWebUrl) {
        this.curWebUrl = curWebUrl;
    }
}
