/*
 * Forwards any URL and Map parameters to JsonObjectRequest with method code 0; all behavior comes
 * from the parent.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class CustomMapUrlRequest extends JsonObjectRequest {
    public CustomMapUrlRequest(String url, Map<String, String> params) {
        super(0, url, params);
    }
}
