package com.sina.weibo.xianzhi.profile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * Feed list of BaseCardInfo items. All behaviour comes from BaseFeedList, and these constructors
 * only pass their arguments through.
 */
public class SubjectFollowList extends BaseFeedList<BaseCardInfo> {
    public SubjectFollowList(Context context) {
        super(context);
    }

    public SubjectFollowList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectFollowList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
