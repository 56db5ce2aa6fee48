/*
 * Request bound to the fixed check-code URL and typed to NewRegistResult. CheckCodeTask passes
 * phone and smscode in the map and casts the fetched result.
 */
package com.sina.weibo.xianzhi.sdk.account.request;

import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.network.TypedRequest;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public final class CheckCodeRequest extends TypedRequest<NewRegistResult> {
    private static final String CHECKCODE_URL = "https://api.account.example/register/checkcode";

    public CheckCodeRequest(HashMap map) {
        super(CHECKCODE_URL, map);
    }
}
