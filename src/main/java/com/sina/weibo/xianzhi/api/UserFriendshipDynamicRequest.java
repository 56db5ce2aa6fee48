/*
 * Targets "xz/user/friendship_friendsdynamic" with method code 0, forwarding the caller's Map
 * parameters unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class UserFriendshipDynamicRequest extends JsonObjectRequest {
    public UserFriendshipDynamicRequest(Map<String, String> params) {
        super(0, "xz/user/friendship_friendsdynamic", params);
    }
}
