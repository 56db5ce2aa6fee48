/*
 * Reports a failed title check. When the error carries a result with a non-empty message, that
 * message is shown lower-cased in a failure toast using the application context. Otherwise nothing
 * is shown, and the title screen stays open for another try.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

final class UpdateErrorListener implements ErrorListener {
    final TitleSaveClickListener host;

    UpdateErrorListener(TitleSaveClickListener host) {
        this.host = host;
    }

    @Override
    public final void onError(NetError error) {
        if (error != null && error.mResult != null) {
            if (!TextUtils.isEmpty(error.mResult.message)) {
                CustomToast.showFailedToast(AppContext.application, error.mResult.message.toLowerCase());
            }
            error.mResult.toString();
        }
    }
}
