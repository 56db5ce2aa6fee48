/*
 * Targets "xz/mblog/repost" with method code 0, forwarding the caller's Map parameters to
 * JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class MblogRepostRequest extends JsonObjectRequest {
    public MblogRepostRequest(Map<String, String> params) {
        super(0,"xz/mblog/repost",params);
    }
}
