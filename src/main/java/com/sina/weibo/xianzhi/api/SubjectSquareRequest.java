package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

/**
 * Targets "xz/subject/square" with method code 0; the raw HashMap leaves its types unchecked at
 * compile time.
 */
public final class SubjectSquareRequest extends JsonObjectRequest {
    public SubjectSquareRequest(HashMap params) {
        super(0, "xz/subject/square", params);
    }
}
