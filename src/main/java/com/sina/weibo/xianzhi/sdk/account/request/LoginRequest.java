/*
 * JSON request that POSTs the given map to the fixed login URL. LoginTask builds this map for
 * account-safe logins and reads errmsg and errno from the reply.
 */
package com.sina.weibo.xianzhi.sdk.account.request;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public final class LoginRequest extends JsonObjectRequest {
    private static final String LOGIN_URL = "https://api.account.example/2/account/login";

    public LoginRequest(HashMap map) {
        // 1 = POST
        super(1, LOGIN_URL, map);
    }
}
