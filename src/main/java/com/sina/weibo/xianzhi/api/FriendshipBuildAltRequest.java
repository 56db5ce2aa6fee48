/*
 * Calls "xz/friendship/build" with method code 0, storing ouid and act at construction and adding
 * them to the parent's parameters when built.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipBuildAltRequest extends JsonObjectRequest {
    private String ouid;
    private String act;

    public FriendshipBuildAltRequest(String ouid, String act) {
        super(0, "xz/friendship/build");
        this.ouid = ouid;
        this.act = act;
    }

    /**
     * Puts ouid and act after the parent's entries, so these values replace any same-named keys
     * the parent supplied.
     */
    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        params.put("ouid", this.ouid);
        params.put("act", this.act);
        return params;
    }
}
