/*
 * A FollowButton whose look is just a background drawable swapped by follow state. The
 * three-argument constructor reads the follow and followed backgrounds from FollowButton styled
 * attributes at indexes 0 and 2, with drawable fallbacks. The shorter constructors pass straight
 * to the superclass without this step.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

public class TopicGuideFollowButton extends FollowButton {


    public TopicGuideFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.FollowButton, defStyle, 0);
        followBgDrawable = a.getDrawable(0);
        if (followBgDrawable == null) {
            followBgDrawable = ResourceUtil.getDrawable2(R.drawable.j0);
        }

        followedBgDrawable = a.getDrawable(2);
        if (followedBgDrawable == null) {
            followedBgDrawable = ResourceUtil.getDrawable2(R.drawable.j1);
        }
        a.recycle();
    }

    public TopicGuideFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGuideFollowButton(Context context) {
        super(context);
    }

    @Override
    public void updateState(boolean followed) {
        if (followed) {
            setBackground(followedBgDrawable);
        } else {
            setBackground(followBgDrawable);
        }
        this.followed = followed;
    }
}
