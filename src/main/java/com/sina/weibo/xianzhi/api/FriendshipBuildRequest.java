/*
 * Calls "xz/friendship/build" with method code 0; the ouid and act given at construction are added
 * to the parent's parameters.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipBuildRequest extends JsonObjectRequest {
    private String ouid;
    private String act;

    public FriendshipBuildRequest(String ouid, String act) {
        super(0, "xz/friendship/build");
        this.ouid = ouid;
        this.act = act;
    }

    /**
     * Adds ouid and act after the parent map is built, so these fields override any parent entries
     * under the same keys.
     */
    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        params.put("ouid", this.ouid);
        params.put("act", this.act);
        return params;
    }
}
