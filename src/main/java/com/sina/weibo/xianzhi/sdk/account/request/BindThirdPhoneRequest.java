/*
 * Request bound to the fixed bind-third-phone URL and typed to ThirdBindPhoneResult.
 * BindThirdPhoneTask fills the map with phone and thirdsource, then calls fetchResult on it.
 */
package com.sina.weibo.xianzhi.sdk.account.request;

import com.sina.weibo.xianzhi.sdk.account.models.ThirdBindPhoneResult;
import com.sina.weibo.xianzhi.sdk.network.TypedRequest;

import java.util.HashMap;

public final class BindThirdPhoneRequest extends TypedRequest<ThirdBindPhoneResult> {
    private static final String BIND_THIRD_PHONE_URL = "https://api.account.example/2/account/bind_third_phone";

    public BindThirdPhoneRequest(HashMap params) {
        super(BIND_THIRD_PHONE_URL, params);
    }
}
