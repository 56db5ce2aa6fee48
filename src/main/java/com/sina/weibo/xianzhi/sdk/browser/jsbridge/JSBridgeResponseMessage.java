/*
 * Holds one native-to-page reply and serializes it into the JSON object string passed to
 * WeiboJSBridge._handleMessage. The type, callback id and event name are written under
 * double-underscore keys. Status, failed flag and params are added only when a result is set.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeResponseMessage {

    public static final String MESSAGE_TYPE_CALL_BACK = "callback";
    public static final String MESSAGE_TYPE_EVENT = "event";


    private String messageType;

    private String callBackId;

    private String eventName;

    private JSBridgeResponseResult result;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSBridgeResponseResult getResult() {
        return result;
    }

    public void setResult(JSBridgeResponseResult result) {
        this.result = result;
    }

    /**
     * In org.json, putting a null value removes the key, so a null callback id or event name
     * leaves that key out. A JSONException is swallowed and the object built so far is returned.
     */
    public String constructMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__msg_type", messageType);
            jsonObject.put("__callback_id", callBackId);
            jsonObject.put("__event_name", eventName);
            if (result != null) {
                jsonObject.put("status", result.getStatusCode());
                jsonObject.put("failed", result.isFailed());
                jsonObject.put("params", result.getParams());
            }
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }
}
