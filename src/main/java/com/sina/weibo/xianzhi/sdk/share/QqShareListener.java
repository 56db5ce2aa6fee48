/*
 * Receives the Tencent SDK's share callbacks: a completed share starts a RemoteFetcher notice load
 * with argument 1, while errors and cancellations do nothing.
 */
package com.sina.weibo.xianzhi.sdk.share;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.manager.RemoteFetcher;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public final class QqShareListener implements IUiListener {
    private Context context;

    public QqShareListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onComplete(Object response) {
        RemoteFetcher fetcher = new RemoteFetcher();
        fetcher.loadNotices(1);
    }

    @Override
    public final void onError(UiError uiError) {
    }

    @Override
    public final void onCancel() {
    }
}
