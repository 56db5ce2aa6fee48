package com.sina.weibo.xianzhi.login.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.s;

import com.sina.weibo.xianzhi.login.fragment.TopicGuideFragment;

/**
 * Fixed two-page pager for the topic guide. TopicGuideActivity's two indicators rely on this
 * count.
 */
public final class GuidePagerAdapter extends s {

    public GuidePagerAdapter(m fm) {
        super(fm);
    }

    /**
     * Creates a new TopicGuideFragment for the position on every call.
     */
    @Override
    public final Fragment a(int position) {
        return TopicGuideFragment.newInstance(position);
    }

    @Override
    public final int c() {
        return 2;
    }
}
