/*
 * Wraps a caller-supplied URL and HashMap parameters into a JsonObjectRequest using method code 0,
 * adding nothing.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomHashUrlGetRequest extends JsonObjectRequest {
    public CustomHashUrlGetRequest(String url, HashMap<String, String> params) {
        super(0, url, params);
    }
}
