// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken (not served): the app id, and the "QQ not installed" report.
package com.tencent.connect.auth;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQToken {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    /**
     * The QQ SDK's QQToken has no such method; all the share stubs here call it.
     */
    public static void reportNotInstalled(final Activity activity, final IUiListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "QQ is not installed", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
                }
            }
        });
    }
}
