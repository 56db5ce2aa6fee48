/*
 * Sends to a caller-chosen URL with method code 0, accepting any Map of parameters rather than
 * only HashMap.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class CustomMapPathUrlRequest extends JsonObjectRequest {
    public CustomMapPathUrlRequest(String url, Map<String, String> params) {
        super(0, url, params);
    }
}
