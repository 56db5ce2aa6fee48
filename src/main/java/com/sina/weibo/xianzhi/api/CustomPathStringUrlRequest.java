/*
 * Builds a JsonObjectRequest for a caller-chosen URL with method code 0, passing the HashMap
 * parameters through without changes.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomPathStringUrlRequest extends JsonObjectRequest {
    public CustomPathStringUrlRequest(String url, HashMap<String, String> params) {
        super(0, url, params);
    }
}
