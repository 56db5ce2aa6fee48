/*
 * Supplies exactly two TopicGuideFragment pages, each built from its position; as a
 * FragmentStatePagerAdapter it may destroy off-screen pages and rebuild them through getItem.
 */
package com.sina.weibo.xianzhi.login.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sina.weibo.xianzhi.login.fragment.TopicGuideFragment;

public final class GuidePagerAdapter extends FragmentStatePagerAdapter {

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        return TopicGuideFragment.newInstance(position);
    }

    @Override
    public final int getCount() {
        return 2;
    }
}
