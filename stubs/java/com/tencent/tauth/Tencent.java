// Stand-in for the QQ SDK's com.tencent.tauth.Tencent (not served). QQ is not installed here: every share reports that.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        QQToken.reportNotInstalled(activity, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        QQToken.reportNotInstalled(activity, listener);
    }

    /** Results come only from QQ's own screens, which this stand-in never starts. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
