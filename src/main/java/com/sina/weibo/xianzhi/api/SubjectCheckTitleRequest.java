/*
 * Targets "xz/subject/checktitle" with method code 0, passing the caller's HashMap parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class SubjectCheckTitleRequest extends JsonObjectRequest {
    public SubjectCheckTitleRequest(HashMap<String, String> params) {
        super(0, "xz/subject/checktitle", params);
    }
}
