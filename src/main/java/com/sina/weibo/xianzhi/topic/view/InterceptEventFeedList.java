/*
 * A feed list that lets its children receive ACTION_DOWN and ACTION_MOVE but takes every other
 * action for itself.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.weibo.xianzhi.base.BaseFeedList;

/**
 * 拦截事件用；
 */
public class InterceptEventFeedList extends BaseFeedList {
    public InterceptEventFeedList(Context context) {
        super(context);
    }

    public InterceptEventFeedList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptEventFeedList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true on ACTION_UP or ACTION_CANCEL sends the child an ACTION_CANCEL and routes
        // the event to this list's onTouchEvent, so a tap on a child does not finish as a click
        // there; pointer-down and pointer-up actions are taken the same way.
        boolean flag = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                flag = false;
                break;
            default:
                flag = true;
                break;
        }
        return flag;
    }
}
