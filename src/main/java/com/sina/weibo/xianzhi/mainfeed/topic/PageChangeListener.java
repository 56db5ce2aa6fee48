package com.sina.weibo.xianzhi.mainfeed.topic;

import android.support.v4.view.ViewPager;

/**
 * onPageSelected stores the position in currentPage so a rebuilt view reopens the same tab. The other
 * callbacks do nothing.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final TopicDetailFragment2 fragment;

    PageChangeListener(TopicDetailFragment2 g){
        fragment = g;
    }
    @Override
    public final void onPageSelected(int position) {
        fragment.currentPage = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
