/*
 * Holds the command type, message, result code and request code of an SSO result. The two-argument
 * constructor fills in an empty message and a result code of -1.
 */
package com.sina.weibo.xianzhi.sdk.sso.model;

public final class SsoPayload {
    private int commandType;
    public String message;
    private int resultCode = 0;
    private int requestCode = -1;

    public SsoPayload(int commandType, String message, int resultCode, int requestCode) {
        this.commandType = commandType;
        this.message = message;
        this.resultCode = resultCode;
        this.requestCode = requestCode;
    }

    public SsoPayload(int commandType, int requestCode) {
        this(commandType, "", -1, requestCode);
    }
}
