// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.WbAuthListener (not served): the auth result callback.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
