/*
 * Follows through "xz/subject/follow" with method code 0, adding the card id given at construction
 * to the parent's parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SubjectFollowRequest extends JsonObjectRequest {
    private String cardId;

    public SubjectFollowRequest(String cardId) {
        super(0,"xz/subject/follow");
        this.cardId = cardId;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // Uses the lowercase key "cardid", written after the parent's entries so it wins on a
        // clash.
        params.put("cardid", this.cardId);
        return params;
    }
}
