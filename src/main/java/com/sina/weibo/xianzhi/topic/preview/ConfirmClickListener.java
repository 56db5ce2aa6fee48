/*
 * Confirm handler in the agreement dialog; it dismisses the dialog first and then calls
 * submitTopic, which shows a loading toast and sends the contribution request.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    private final TopicPreviewFragment fragment;

    ConfirmClickListener(TopicPreviewFragment topicPreviewFragment) {
        fragment = topicPreviewFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.confirmDialog.dismiss();
        fragment.submitTopic();
    }
}
