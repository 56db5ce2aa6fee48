/*
 * Feed list typed to UserGuideCardInfo items for the guide screen. It adds no behaviour; its three
 * constructors pass straight to BaseFeedList, so it can be inflated from layout XML or built in
 * code.
 */
package com.sina.weibo.xianzhi.login;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.login.model.UserGuideCardInfo;

public class UserGuideTopicList extends BaseFeedList<UserGuideCardInfo> {

    public UserGuideTopicList(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserGuideTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGuideTopicList(Context context) {
        super(context);
    }

}
