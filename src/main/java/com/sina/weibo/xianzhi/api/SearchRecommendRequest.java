/*
 * Targets "/xz/search/recommend" with method code 0, supplying no parameters beyond the parent's
 * defaults.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

public final class SearchRecommendRequest extends JsonObjectRequest {
    public SearchRecommendRequest() {
        super(0, "/xz/search/recommend");
    }
}
