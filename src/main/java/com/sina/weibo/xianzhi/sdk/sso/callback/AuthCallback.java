package com.sina.weibo.xianzhi.sdk.sso.callback;

import com.sina.weibo.xianzhi.sdk.sso.model.SsoPayload;

/**
 * Callback for xianzhi SSO auth results.
 */
public abstract class AuthCallback {
    /**
     * handle response xianzhi auth success.
     */
    public abstract void onSuccess();

    /**
     * handle response xianzhi auth failure.
     */
    public abstract void onFailure(SsoPayload payload);

    /**
     * handle xianzhi SSO auth cancel
     */
    public void onCancel() {
    }
}
