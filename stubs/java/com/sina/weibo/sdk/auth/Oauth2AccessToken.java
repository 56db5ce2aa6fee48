// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (not served): a token read from an auth result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final Bundle bundle;

    public Oauth2AccessToken(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getUid() {
        return bundle.getString("uid", "");
    }

    public String getToken() {
        return bundle.getString("access_token", "");
    }

    public String getRefreshToken() {
        return bundle.getString("refresh_token", "");
    }

    /** Absolute expiry in milliseconds, from the "expires_in" seconds of the result. */
    public long getExpiresTime() {
        String expiresIn = bundle.getString("expires_in");
        if (TextUtils.isEmpty(expiresIn) || "0".equals(expiresIn)) {
            return 0;
        }
        try {
            // Computed anew on each call, so the expiry moves forward with the clock; the SDK's
            // token fixes it once, when expires_in is set.
            return System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public String toString() {
        return "uid: " + getUid() + ", access_token: " + getToken() + ", refresh_token: " + getRefreshToken()
                + ", expires_in: " + getExpiresTime();
    }
}
