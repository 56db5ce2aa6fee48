/*
 * Calls "xz/push/subject" with method code 0, keeping a card id and act from construction and
 * adding them when parameters are built.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class PushSubjectRequest extends JsonObjectRequest {
    /**
     * The constructor replaces both defaults, so after construction the fields hold exactly the
     * caller's arguments, null included.
     */
    private String act = "0";
    private String cardId = "";

    public PushSubjectRequest(String cardId, String act) {
        super(0,"xz/push/subject");
        this.cardId = cardId;
        this.act = act;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // The key is lowercase "cardid", not the field name; both entries override same-named
        // parent keys.
        params.put("cardid", this.cardId);
        params.put("act", this.act);
        return params;
    }
}
