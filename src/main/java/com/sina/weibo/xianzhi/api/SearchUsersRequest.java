/*
 * Targets "xz/search/users" with method code 0, passing the caller's Map parameters to
 * JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SearchUsersRequest extends JsonObjectRequest {
    public SearchUsersRequest(Map<String, String> params) {
        super(0,"xz/search/users",params);
    }
}
