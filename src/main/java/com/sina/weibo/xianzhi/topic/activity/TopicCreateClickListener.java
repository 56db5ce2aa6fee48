/*
 * Opens the topic creation screen from the similar-topics page's title button. It forwards the
 * host's topic types, tracked user behaviors and default photo. It copies the edit flags, modified
 * title, card id and the three keyword lists from the host's own launch intent, so the creation
 * screen gets the same state the host was started with. The result comes back to the host's
 * onActivityResult under request code 0, which then closes the host as well.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Intent;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;

/**
 * 标题栏右侧按钮：带上当前话题设置跳转到创建话题页面
 */
final class TopicCreateClickListener implements View.OnClickListener {
    final TopicSimilarActivity host;

    TopicCreateClickListener(TopicSimilarActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Taps that ViewUtil.isTooFrequent judges too close to an earlier one are ignored, so a
        // double tap does not start the screen twice.
        if (!ViewUtil.isTooFrequent()) {
            Intent intent = new Intent(host.activity, TopicCreateActivity.class);
            intent.putExtra("topic_type", host.topicTypes);
            intent.putExtra("track_user_behavior", host.trackUserBehaviors);
            intent.putExtra("intent_track_user_default_photo", host.defaultPhoto);
            // With CLEAR_TOP, if a creation screen is already in the task, the activities above it
            // are finished and that instance receives this intent instead of a new one being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_edittopic", host.getIntent()
                    .getBooleanExtra("is_edittopic", false));
            // Tells the creation screen which page launched it, by simple class name.
            intent.putExtra("topic_source", TopicSimilarActivity.class.getSimpleName());
            intent.putExtra("modified_title", host.getIntent()
                    .getStringExtra("modified_title"));
            intent.putExtra("edit_tracetype_cardid", host
                    .getIntent().getStringExtra("edit_tracetype_cardid"));
            intent.putExtra("extra_must_key_words", host
                    .getIntent().getStringArrayListExtra("extra_must_key_words"));
            intent.putExtra("extra_could_key_words", host
                    .getIntent().getStringArrayListExtra("extra_could_key_words"));
            intent.putExtra("extra_not_key_words", host
                    .getIntent().getStringArrayListExtra("extra_not_key_words"));
            intent.putExtra("is_title_modified", host
                    .getIntent().getBooleanExtra("is_title_modified", false));
            intent.putExtra("is_cover_modified", host
                    .getIntent().getBooleanExtra("is_cover_modified", false));
            ActivityUtils.startActivityForResultWithInAnim(host.activity, intent, 0);
        }
    }
}
