/*
 * Sends to a caller-chosen URL with method code 1, unlike the 0 used by most sibling requests,
 * forwarding HashMap parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomPostUrlRequest extends JsonObjectRequest {
    public CustomPostUrlRequest(String url, HashMap<String, String> params) {
        super(1, url, params);
    }
}
