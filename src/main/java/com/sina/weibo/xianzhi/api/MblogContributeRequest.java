/*
 * Targets "xz/mblog/contribute" with method code 1, unlike most siblings, forwarding the caller's
 * Map parameters unchanged.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class MblogContributeRequest extends JsonObjectRequest {
    public MblogContributeRequest(Map<String, String> params) {
        super(1,"xz/mblog/contribute", params);
    }
}
