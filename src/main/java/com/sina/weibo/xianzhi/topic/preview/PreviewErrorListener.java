/*
 * Error callback attached to the preview request; onError has an empty body, so a failed preview
 * leaves the list and fragment state unchanged.
 */
package com.sina.weibo.xianzhi.topic.preview;

import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;

final class PreviewErrorListener implements ErrorListener {

    private final TopicPreviewFragment fragment;

    PreviewErrorListener(TopicPreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public final void onError(NetError error) {
    }
}
