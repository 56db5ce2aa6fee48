/*
 * Specializes the base feed list for topic guide cards. It adds no behavior, and its three
 * constructors only pass their arguments to the matching BaseFeedList constructors.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.login.model.TopicGuideCardInfo;

public class TopicGuideTopicList extends BaseFeedList<TopicGuideCardInfo> {

    public TopicGuideTopicList(Context context) {
        super(context);
    }

    public TopicGuideTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGuideTopicList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
