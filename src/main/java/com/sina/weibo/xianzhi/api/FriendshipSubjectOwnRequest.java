/*
 * Targets "xz/friendship/subject_own" with method code 0, handing the caller's Map parameters
 * unchanged to JsonObjectRequest for sending.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipSubjectOwnRequest extends JsonObjectRequest {
    public FriendshipSubjectOwnRequest(Map<String, String> params) {
        super(0, "xz/friendship/subject_own", params);
    }
}
