package com.sina.weibo.xianzhi;

/**
 * Styleable arrays of the older user-guide views (res/values/attrs.xml); the views read them by index.
 */
public final class AttrResources {
    public static final class Styleable {
        public static final int[] EnterAPPButton = R.styleable.EnterAPPButton;
        public static final int[] FollowButton = R.styleable.FollowButton;
    }
}
