/*
 * Targets "xz/subject/editcontribute" with method code 0, handing the caller's HashMap parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.HashMap;

public final class SubjectEditContributeRequest extends JsonObjectRequest {
    public SubjectEditContributeRequest(HashMap<String, String> params) {
        super(0, "xz/subject/editcontribute", params);
    }
}
