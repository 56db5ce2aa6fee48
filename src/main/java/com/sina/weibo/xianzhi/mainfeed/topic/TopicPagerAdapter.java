/*
 * Supplies the topic screen's two fixed tabs. Position 0 gets a TopicFeedFragment whose presenter
 * is a TopicCardLoader that reports back to that same fragment. Every other position gets a
 * TopicPullFeedFragment paired with a TopicFeedLoader. cardId must be set before the pager first
 * asks for an item, and getTabFragment lets the host reach a tab's fragment.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

public final class TopicPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the host right after construction; getItem passes it to each fragment and its loader.
     */
    String cardId;

    public TopicPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        AutoPlayFeedFragment fragment;
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // the position, so this loader wiring runs when a tab's fragment is first created.
        if(position == 0){
            fragment = TopicFeedFragment.newInstance(cardId);
            TopicCardLoader loader = new TopicCardLoader((TopicFeedFragment)fragment, cardId);
            new StringBuilder("setPresenter():").append(((TopicFeedFragment) fragment).presenter);
            ((TopicFeedFragment) fragment).presenter = loader;
        }else{
            fragment = TopicPullFeedFragment.newInstance(cardId);
            TopicFeedLoader loader = new TopicFeedLoader((TopicPullFeedFragment)fragment, cardId);
            ((TopicPullFeedFragment)fragment).loader = loader;
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        CharSequence tabName;
        if(position == 0){
            tabName = ResourceUtil.getString2(R.string.i3);
        }else{
            tabName = ResourceUtil.getString2(R.string.i4);
        }
        return tabName;
    }

    /**
     * Casts whatever instantiateItem(container, pos) returns; every fragment this adapter creates is an
     * AutoPlayFeedFragment.
     */
    public final AutoPlayFeedFragment getTabFragment(ViewGroup container, int pos){
        return  (AutoPlayFeedFragment) instantiateItem(container,pos);
    }
}
