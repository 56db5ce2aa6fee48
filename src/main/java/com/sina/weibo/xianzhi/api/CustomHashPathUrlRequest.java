/*
 * Sends to a caller-chosen URL with method code 0, handing the given HashMap parameters unchanged
 * to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomHashPathUrlRequest extends JsonObjectRequest {
    public CustomHashPathUrlRequest(String url, HashMap<String, String> params) {
        super(0, url, params);
    }
}
