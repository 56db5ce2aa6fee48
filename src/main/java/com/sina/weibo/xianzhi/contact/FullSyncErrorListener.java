/*
 * Handles a failed full request: shows the server message as a lower-cased failure toast when
 * present, then calls back with null instead of a list, which ContactFragment turns into an empty
 * list.
 */
package com.sina.weibo.xianzhi.contact;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

// 请求失败回调
final class FullSyncErrorListener
        implements ErrorListener {

    final ContactRepository.ContactListCallback callback;

    final ContactRepository repository;

    FullSyncErrorListener(ContactRepository repository,
            ContactRepository.ContactListCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onError(NetError error) {
        if ((error != null) && (error.mResult != null)) {
            if (!TextUtils.isEmpty(error.mResult.message)) {
                CustomToast.showFailedToast(
                        AppContext.application,
                        error.mResult.message.toLowerCase());
            }
            error.mResult.toString();
        }

        // Unlike the delta error path, no cached list is read here.
        if (callback != null) {
            callback.onContactsLoaded(null);
        }
    }
}
