/*
 * Targets "/xz/push/subject", a path with a leading slash, using method code 0 and the caller's
 * HashMap parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class PushSubjectUrlRequest extends JsonObjectRequest {
    public PushSubjectUrlRequest(HashMap<String, String> params) {
        super(0, "/xz/push/subject", params);
    }
}
