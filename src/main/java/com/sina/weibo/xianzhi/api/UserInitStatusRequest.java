/*
 * Targets "/xz/user/initstatus", with a leading slash, using method code 0 and no extra
 * parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

public final class UserInitStatusRequest extends JsonObjectRequest {
    public UserInitStatusRequest() {
        super(0, "/xz/user/initstatus");
    }
}
