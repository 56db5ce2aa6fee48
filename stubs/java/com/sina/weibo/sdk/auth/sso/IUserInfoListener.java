// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.sso.IUserInfoListener (not served): the client account-list callback.
package com.sina.weibo.sdk.auth.sso;

import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.List;

public interface IUserInfoListener {
    void onUserInfoRetrieved(UserInfo userInfo);

    void onUserInfoRetrievedFailed(WbConnectErrorMessage errorMessage);

    void onUserInfoListRetrieved(List<UserInfo> result);
}
