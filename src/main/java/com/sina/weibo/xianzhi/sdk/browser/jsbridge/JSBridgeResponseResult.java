/*
 * Mutable result that an action fills and passes to ActionListener. The status starts as OK and
 * failed as false; params and errorMessage stay null until set.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import org.json.JSONObject;

/**
 * 一次调用或事件的结果：状态码、是否失败、返回参数和错误信息。
 */
public class JSBridgeResponseResult {

    private JSBridgeStatusCode statusCode = JSBridgeStatusCode.STATUS_CODE_OK;

    private boolean failed;

    private JSONObject params;

    private String errorMessage;

    /**
     * Returns the integer of the enum constant, for example 2 for STATUS_CODE_MISSING_PARAMS.
     */
    public int getStatusCode() {
        return statusCode.getCode();
    }

    public void setStatusCode(JSBridgeStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
