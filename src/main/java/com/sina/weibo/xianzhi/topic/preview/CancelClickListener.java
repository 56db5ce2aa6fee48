/*
 * Cancel handler in the agreement dialog; it only dismisses the dialog, so nothing is submitted,
 * yet the seen-once flag remains set.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final TopicPreviewFragment fragment;

    CancelClickListener(TopicPreviewFragment topicPreviewFragment) {
        fragment = topicPreviewFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.confirmDialog.dismiss();
    }
}
