package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

/**
 * Targets "xz/subject/preview" with method code 1, unlike most siblings, forwarding the caller's
 * Map parameters.
 */
public final class SubjectPreviewRequest extends JsonObjectRequest {
    public SubjectPreviewRequest(Map<String, String> params) {
        super(1, "xz/subject/preview",params);
    }
}
