/*
 * Opens a TopicCardEditDialog for the fragment's topic when tapped, keeping it in
 * fragment.createTopicDialog so that CreateTopicClickListener, which reaches the fragment through
 * this listener, can dismiss it.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.view.View;

import com.sina.weibo.xianzhi.topic.dialog.TopicCardEditDialog;

final class CreateDialogClickListener implements View.OnClickListener{
    final TopicDetailFragment2 fragment;

    CreateDialogClickListener(TopicDetailFragment2 g){
        fragment = g;
    }

    @Override
    public final void onClick(View v) {
        fragment.createTopicDialog = TopicCardEditDialog.create(fragment.activity,
                fragment.topicCardInfo,
                new CreateTopicClickListener(this));
        // A create call that yields no dialog leaves nothing to show.
        if (fragment.createTopicDialog != null) {
            fragment.createTopicDialog.show();
        }
    }
}
