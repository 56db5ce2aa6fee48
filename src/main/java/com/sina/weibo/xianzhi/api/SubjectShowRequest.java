package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

/**
 * Targets "xz/subject/show" with method code 0; the raw HashMap leaves key and value types
 * unchecked.
 */
public final class SubjectShowRequest extends JsonObjectRequest {
    public SubjectShowRequest(HashMap params) {
        super(0,"xz/subject/show",params);
    }
}
