/*
 * Targets "xz/setting" with method code 0, passing the caller's Map parameters straight to
 * JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SettingRequest extends JsonObjectRequest {
    public SettingRequest(Map<String, String> params) {
        super(0, "xz/setting",params);
    }
}
