/*
 * Targets the relative path "xz/comment/allowcomment" with method code 0, passing the caller's
 * HashMap parameters straight to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class AllowCommentRequest extends JsonObjectRequest {
    public AllowCommentRequest(HashMap<String, String> params) {
        super(0, "xz/comment/allowcomment", params);
    }
}
