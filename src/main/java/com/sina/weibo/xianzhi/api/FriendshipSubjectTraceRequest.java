/*
 * Targets "xz/friendship/subject_trace" with method code 0, forwarding the caller's Map parameters
 * unchanged to JsonObjectRequest for sending.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipSubjectTraceRequest extends JsonObjectRequest {
    public FriendshipSubjectTraceRequest(Map<String, String> params) {
        super(0, "xz/friendship/subject_trace", params);
    }
}
