/*
 * A grid layout manager fixed at two columns for the topic type list. It keeps a reference to that
 * activity and leaves predictive item animation support to GridLayoutManager.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

final class TwoColumnLayoutManager extends GridLayoutManager {

    final TopicTypeActivity host;

    TwoColumnLayoutManager(TopicTypeActivity host, Context context) {
        super(context, 2);

        this.host = host;
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return super.supportsPredictiveItemAnimations();
    }
}
