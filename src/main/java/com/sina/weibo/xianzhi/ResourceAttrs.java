package com.sina.weibo.xianzhi;

/**
 * Styleable arrays of the app's custom views (res/values/attrs.xml); the views read them by index.
 */
public final class ResourceAttrs {
    public static final class Styleable {
        public static final int[] AutoLabelContainer = R.styleable.AutoLabelContainer;
        public static final int[] CustomButton = R.styleable.CustomButton;
        public static final int[] FollowButton = R.styleable.FollowButton;
        public static final int[] InnerBorderImageView = R.styleable.InnerBorderImageView;
        public static final int[] PushAlertWithText = R.styleable.PushAlertWithText;
        public static final int[] SlidingTabLayout = R.styleable.SlidingTabLayout;
    }
}
