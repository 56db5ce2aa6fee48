/*
 * Serializable holder for an OAuth2 access token, its expiry and its issue time, all kept as
 * strings.
 */
package com.sina.weibo.xianzhi.sdk.account.models;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class OAuth2 implements Serializable {
    private static final long serialVersionUID = 3546956050784490555L;
    public String access_token;
    public String expires;
    public String issued_at;
}
