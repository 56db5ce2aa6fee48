/*
 * Runs the BaseActivity onCreate and then finishes at once, so it never stays on screen;
 * UserCardDialog.show starts it without animation.
 */
package com.sina.weibo.xianzhi.profile.usercard;

import android.os.Bundle;

import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;

/**
 * 打开后立即关闭
 */
public class QuickFinishActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
