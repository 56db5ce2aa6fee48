/*
 * Handles a failed delta request: it still delivers the cached contacts by running the fetch task
 * with no response, then shows the server's message as a failure toast when the error carries one.
 */
package com.sina.weibo.xianzhi.contact;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

// 递增请求失败回调
final class DeltaSyncErrorListener
        implements ErrorListener {
    final ContactRepository repository;
    final ContactRepository.ContactListCallback callback;

    DeltaSyncErrorListener(ContactRepository repository,
            ContactRepository.ContactListCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onError(NetError error) {
        // Falls back to the cached list, and shows the server message when there is one.
        repository.startFetchTask(repository, null,
                callback);
        // The message is lower-cased before display; an error without a result or without a
        // message shows no toast.
        if ((error != null) && (error.mResult != null)) {
            if (!TextUtils.isEmpty(error.mResult.message)) {
                CustomToast.showFailedToast(
                        AppContext.application,
                        error.mResult.message.toLowerCase());
            }
            error.mResult.toString();
        }
    }
}
