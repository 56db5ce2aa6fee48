/*
 * Targets "xz/subject/contribute" with method code 1, unlike most siblings, forwarding the
 * caller's Map parameters unchanged.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SubjectContributeRequest extends JsonObjectRequest {
    public SubjectContributeRequest(Map<String, String> params) {
        super(1,"xz/subject/contribute",params);
    }
}
