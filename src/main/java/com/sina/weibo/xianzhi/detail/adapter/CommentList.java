/*
 * Feed list widget typed to BaseCardInfo items. Its three standard View constructors pass straight
 * to BaseFeedList, so it can be built in code or inflated from XML.
 */
package com.sina.weibo.xianzhi.detail.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * 评论列表
 */
public class CommentList extends BaseFeedList<BaseCardInfo> {

    public CommentList(Context context) {
        super(context);
    }

    public CommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
