/*
 * Targets "xz/search/index" with method code 0, forwarding the caller's Map parameters to
 * JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SearchIndexRequest extends JsonObjectRequest {
    public SearchIndexRequest(Map<String, String> params) {
        super(0,"xz/search/index",params);
    }
}
