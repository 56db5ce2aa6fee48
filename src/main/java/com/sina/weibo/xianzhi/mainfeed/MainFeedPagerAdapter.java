/*
 * Supplies the three main feed pages, each with its own title string. Positions 0 and 1 are
 * MainFeedFragment instances that receive their position, and position 2 is a TrackFeedFragment.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

final class MainFeedPagerAdapter extends FragmentPagerAdapter {
    public MainFeedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position < 2) return MainFeedFragment.newInstance(position);
        else return TrackFeedFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? ResourceUtil.getString2(R.string.d4) :
                position == 1 ? ResourceUtil.getString2(R.string.d5) :
                        position == 2 ? ResourceUtil.getString2(R.string.dd) : ResourceUtil.getString2(R.string.d5);
    }

    /**
     * Goes through instantiateItem, which reuses a fragment already added to the FragmentManager
     * for that position; the cast requires each page to be an AutoPlayFeedFragment.
     */
    public AutoPlayFeedFragment instantiateCachedPage(ViewGroup container, int position) {
        return (AutoPlayFeedFragment) instantiateItem(container, position);
    }
}
