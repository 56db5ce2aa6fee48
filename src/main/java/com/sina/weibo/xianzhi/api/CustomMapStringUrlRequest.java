/*
 * Wraps a caller-supplied URL and a general Map of parameters into a method-code-0
 * JsonObjectRequest, adding nothing.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class CustomMapStringUrlRequest extends JsonObjectRequest {
    public CustomMapStringUrlRequest(String url, Map<String, String> params) {
        super(0, url, params);
    }
}
