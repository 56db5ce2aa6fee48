/*
 * Targets "xz/user/subject_follow" with method code 0, passing the caller's HashMap parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class UserSubjectFollowRequest extends JsonObjectRequest {
    public UserSubjectFollowRequest(HashMap<String, String> params) {
        super(0, "xz/user/subject_follow", params);
    }
}
