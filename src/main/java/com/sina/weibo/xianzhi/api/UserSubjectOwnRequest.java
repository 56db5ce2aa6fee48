/*
 * Targets "xz/user/subject_own" with method code 0, forwarding the caller's HashMap parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class UserSubjectOwnRequest extends JsonObjectRequest {
    public UserSubjectOwnRequest(HashMap<String, String> params) {
        super(0, "xz/user/subject_own", params);
    }
}
