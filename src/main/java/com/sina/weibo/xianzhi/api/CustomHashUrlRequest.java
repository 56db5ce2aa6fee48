/*
 * Builds a method-code-0 JsonObjectRequest for any URL the caller passes, with HashMap parameters
 * forwarded as is.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class CustomHashUrlRequest extends JsonObjectRequest {
    public CustomHashUrlRequest(String url, HashMap<String, String> params) {
        super(0,url,params);
    }
}
