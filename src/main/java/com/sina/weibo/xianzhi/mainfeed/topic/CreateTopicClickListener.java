/*
 * Handles the create action inside the edit dialog. It dismisses the dialog the fragment stored in
 * createTopicDialog, then starts TopicCreateActivity with the topic's card id and
 * TopicDetailActivity's simple name as the source.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.content.Intent;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;

final class CreateTopicClickListener implements View.OnClickListener {
    final CreateDialogClickListener listener;

    CreateTopicClickListener(CreateDialogClickListener o){
        listener = o;
    }

    @Override
    public final void onClick(View v) {
        // Relies on CreateDialogClickListener having stored the dialog before this dialog's button
        // can be tapped.
        listener.fragment.createTopicDialog.dismissSafely();
        Intent intent = new Intent(listener.fragment.activity, TopicCreateActivity.class);
        intent.putExtra("topic_source", TopicDetailActivity.class.getSimpleName());
        intent.putExtra("edit_tracetype_cardid", listener.fragment.topicCardInfo.cardId);
        ActivityUtils.startActivityWithInAnim(listener.fragment.activity, intent);
    }
}
