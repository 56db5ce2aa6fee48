/*
 * Queries "xz/friendship/userinfo" with method code 0; the nickname given at construction is added
 * under key "nickname" when parameters are built.
 */
package com.sina.weibo.xianzhi.api;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import java.util.Map;

public final class FriendshipUserInfoRequest extends JsonObjectRequest {
    private String nickname;

    public FriendshipUserInfoRequest(String nickname) {
        super(0, "xz/friendship/userinfo");
        this.nickname = nickname;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // Written after the parent's entries, so it replaces any nickname the parent map held.
        params.put("nickname", this.nickname);
        return params;
    }
}
