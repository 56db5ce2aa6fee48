/*
 * JSON request that POSTs string parameters to the fixed login SMS-verify URL. SendSmsTask uses it
 * only for its account-safe SMS verify action.
 */
package com.sina.weibo.xianzhi.sdk.account.request;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.Map;

public final class LoginSmsVerifyRequest extends JsonObjectRequest {
    private static final String LOGINSMSVERIFY_URL = "https://api.account.example/2/account/login_smsverify";

    public LoginSmsVerifyRequest(Map<String, String> params) {
        // 1 = POST
        super(1, LOGINSMSVERIFY_URL, params);
    }
}
