/*
 * A FollowButton variant for the user guide that swaps in its own follow and following backgrounds
 * and changes only the background when the state flips.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.AttrResources;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

/**
 * <p>
 *     用户引导页的关注按钮
 * </p>
 */
public class UserGuideFollowButton extends FollowButton {

    public UserGuideFollowButton(Context context) {
        super(context);
    }

    public UserGuideFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor replaces the drawables; the one- and two-argument constructors call
     * super directly and keep what FollowButton set. Index 0 holds the follow background and index
     * 2 the followed one, and each falls back to a bundled drawable when absent.
     */
    public UserGuideFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResources.Styleable.FollowButton, defStyleAttr, 0);


        followBgDrawable = typedArray.getDrawable(0);
        if (followBgDrawable == null) {
             followBgDrawable = ResourceUtil.getDrawable2(R.drawable.userguide_button_follow);
        }

        followedBgDrawable = typedArray.getDrawable(2);
        if (followedBgDrawable == null) {
            followedBgDrawable = ResourceUtil.getDrawable2(R.drawable.userguide_button_following);
        }
        typedArray.recycle();

    }


    @Override
    public void updateState(boolean followed) {
        // Only the background is switched here, and followed records the last state passed in.
        if (followed) {
            setBackground(followedBgDrawable);
        } else {
            setBackground(followBgDrawable);
        }
        this.followed = followed;
    }

}
