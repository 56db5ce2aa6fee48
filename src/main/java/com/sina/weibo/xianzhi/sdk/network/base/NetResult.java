/*
 * Holds the status envelope of an API response: status, message and error code read from JSON,
 * plus further public fields the JSON constructor leaves at defaults.
 */
package com.sina.weibo.xianzhi.sdk.network.base;

import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONObject;

@Keep
public class NetResult {

    public static final String MESSAGE_OK = "ok";
    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = 0;

    public static final int ERROR_CODE_LOGIN_VERIFY = -1007;
    public static final int ERROR_CODE_20010 = 20010;

    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_DATA = "data";

    public int status;
    public String message;
    public int errorCode;
    public String errMsg;
    public int errNo;
    public String code;
    public String errUrl;
    public String phone_list;
    public String retcode;
    public String phone;
    public int isjump;

    public int msgverify;

    public NetResult() {
    }

    /**
     * opt readers never throw on missing keys: a missing status or error_code gives 0 and a
     * missing message gives "", so an empty object reads as STATUS_ERROR.
     */
    public NetResult(JSONObject json) {
        status = json.optInt(KEY_STATUS);
        message = json.optString(KEY_MESSAGE);
        errorCode = json.optInt(KEY_ERROR_CODE);
    }

    /**
     * With no message only status counts. Otherwise status must be 1 and message must equal "ok"
     * in any case: status 1 with "OK" passes, status 1 with "fail" does not.
     */
    public boolean isSuccess() {
        return (TextUtils.isEmpty(message)) ? (status == STATUS_OK) : (status == STATUS_OK && MESSAGE_OK
                .equalsIgnoreCase(message));
    }

    @Override
    public String toString() {
        return "Result{" + "status=" + status + ", message='" + message + '\'' + '}';
    }
}
