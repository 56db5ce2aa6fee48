/*
 * Targets "xz/friendship/subject_follow" with method code 0, passing the caller's Map parameters
 * straight through to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipSubjectFollowRequest extends JsonObjectRequest {
    public FriendshipSubjectFollowRequest(Map<String, String> params) {
        super(0, "xz/friendship/subject_follow", params);
    }
}
