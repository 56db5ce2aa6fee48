/*
 * Adapts a caller-built list of fragments to a ViewPager, keeping a reference to the list it is
 * given rather than a copy.
 */
package com.sina.weibo.xianzhi.login.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;

import java.util.List;

/**
 * Simple fragment pager adapter
 */
public final class FragmentListAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);

        this.fragments = list;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        // A null list reports zero pages, so the pager then never asks getItem for a position.
        return (fragments == null) ? 0 : fragments.size();
    }
}
