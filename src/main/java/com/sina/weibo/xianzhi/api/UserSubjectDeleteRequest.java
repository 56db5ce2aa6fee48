/*
 * Targets "xz/user/subject_delete" with method code 0, handing the caller's Map parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class UserSubjectDeleteRequest extends JsonObjectRequest {
    public UserSubjectDeleteRequest(Map<String, String> params) {
        super(0, "xz/user/subject_delete", params);
    }
}
