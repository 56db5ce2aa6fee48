/*
 * Passes a successful delta response to the repository's fetch task, which merges added and
 * deleted users into the cached list and calls back with the result.
 */
package com.sina.weibo.xianzhi.contact;

import org.json.JSONObject;

import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

// 递增请求成功
final class DeltaSyncSuccessListener
        implements SuccessListener {
    final ContactRepository repository;
    final ContactRepository.ContactListCallback callback;

    DeltaSyncSuccessListener(ContactRepository repository,
            ContactRepository.ContactListCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        JSONObject json = (JSONObject) object;
        repository.startFetchTask(repository,
                json, this.callback);
    }
}
