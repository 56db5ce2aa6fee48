/*
 * Forwards a caller-given URL and HashMap parameters to JsonObjectRequest with method code 0 and
 * no further changes.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomHeaderUrlRequest extends JsonObjectRequest {
    public CustomHeaderUrlRequest(String url, HashMap<String, String> params) {
        super(0, url, params);
    }
}
