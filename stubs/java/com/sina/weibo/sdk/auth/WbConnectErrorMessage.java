// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.WbConnectErrorMessage (not served): an auth error message and code.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;
    private final String errorCode;

    public WbConnectErrorMessage(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
