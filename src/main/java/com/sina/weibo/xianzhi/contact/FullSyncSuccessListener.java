/*
 * Passes a successful full-sync response to the repository's fetch task, where its users array
 * replaces the cached list before sorting and saving.
 */
package com.sina.weibo.xianzhi.contact;

import org.json.JSONObject;

import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

// 请求成功回调
final class FullSyncSuccessListener implements SuccessListener {

    final ContactRepository repository;
    // 事件回调
    final ContactRepository.ContactListCallback callback;

    FullSyncSuccessListener(ContactRepository repository,
            ContactRepository.ContactListCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject json = (JSONObject) obj;
        // 异步排序
        repository.startFetchTask(repository,
                json, callback);
    }
}
