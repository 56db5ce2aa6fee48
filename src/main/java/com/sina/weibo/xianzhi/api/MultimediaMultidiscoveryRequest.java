/*
 * Targets "xz/multimedia/multidiscovery" with method code 0, passing the caller's Map parameters
 * unchanged to JsonObjectRequest.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class MultimediaMultidiscoveryRequest extends JsonObjectRequest {
    public MultimediaMultidiscoveryRequest(Map<String, String> params) {
        super(0,"xz/multimedia/multidiscovery",params);
    }
}
