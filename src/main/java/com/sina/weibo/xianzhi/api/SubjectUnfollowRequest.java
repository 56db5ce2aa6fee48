/*
 * Calls "xz/subject/unfollow" with method code 0, adding the card id from construction to the
 * parent's parameters when built.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class SubjectUnfollowRequest extends JsonObjectRequest {
    private  String cardId;

    public SubjectUnfollowRequest(String cardId) {
        super(0,"xz/subject/unfollow");
        this.cardId = cardId;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // The key is lowercase "cardid"; being put last, it overrides any parent entry with that
        // key.
        params.put("cardid", this.cardId);
        return params;
    }
}
