/*
 * Picks the authorization path for SsoAuthorizer once user info comes back from the client. A list
 * with exactly one entry starts a quick authorize. An empty or longer list, or a failed lookup,
 * goes straight to startAuthorize.
 */
package com.sina.weibo.xianzhi.sdk.sso.auth;

import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.IUserInfoListener;
import com.sina.weibo.sdk.auth.sso.UserInfo;

import java.util.List;

public final class UserInfoListener implements IUserInfoListener {

    final SsoAuthorizer authorizer;

    public UserInfoListener(SsoAuthorizer authorizer) {
        this.authorizer = authorizer;
    }

    @Override
    public void onUserInfoRetrieved(UserInfo userInfo) {
    }

    @Override
    public void onUserInfoRetrievedFailed(WbConnectErrorMessage errorMessage) {
        authorizer.startAuthorize();
    }

    @Override
    public void onUserInfoListRetrieved(List<UserInfo> result) {
        if (result.size() == 1) {
            // Must be set before quickAuthorize so that an error it reports turns into one
            // full-authorize retry.
            authorizer.quickAuthPending = true;
            authorizer.ssoHandler.quickAuthorize(authorizer.authHelper);
        } else {
            authorizer.startAuthorize();
        }
    }
}
