/*
 * Fixed status codes sent back to the page. Each constant carries the integer that getCode
 * returns, from 0 for success to 5 for an internal error.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

/**
 * 回给页面的状态码（响应里的 "status"）。
 */
public enum JSBridgeStatusCode {
    STATUS_CODE_OK(0),
    STATUS_CODE_ACTION_NOT_FOUND(1),
    STATUS_CODE_MISSING_PARAMS(2),
    STATUS_CODE_ILLEGAL_ACCESS(3),
    STATUS_CODE_USER_CANCELLED(4),
    STATUS_CODE_INTERNAL_ERROR(5);

    private final int code;

    JSBridgeStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
