/*
 * Requests "xz/multimedia/emoticons" with method code 0, adding a source tag, a seconds timestamp
 * and a hash-based sign on top of the inherited parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.util.HashUtil;
import java.util.Map;

public final class EmoticonsRequest extends JsonObjectRequest {
    public EmoticonsRequest() {
        super(0, "xz/multimedia/emoticons");
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // Integer division drops the milliseconds, e.g. 12345678 ms gives 12345; this one value
        // feeds both "ts" and the sign, so they always agree.
        long ts = System.currentTimeMillis() / 1000L;
        params.put("source", "xz_face");
        params.put("ts", String.valueOf(ts));
        // sign is derived from the timestamp in seconds plus a salt
        params.put("facesign", HashUtil.hash(ts + "FACE_SIGN_SALT_PLACEHOLDER"));
        return params;
    }
}
