/*
 * Targets "xz/mblog/show" with method code 0, handing the caller's Map parameters to
 * JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class MblogShowRequest extends JsonObjectRequest {
    public MblogShowRequest(Map<String, String> params) {
        super(0,"xz/mblog/show",params);
    }
}
