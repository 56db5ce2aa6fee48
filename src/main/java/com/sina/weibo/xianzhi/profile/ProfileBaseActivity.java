package com.sina.weibo.xianzhi.profile;

import android.os.Bundle;

import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;

/**
 * Base of the profile tab and the pages stacked over it. A page asks its host to show another
 * page by tag.
 */
public abstract class ProfileBaseActivity extends BaseFragment {

    /**
     * Sends ItemState 4098 with the tag under "show_fragment_tag"; the host activity stacks the
     * page of that tag.
     */
    public void showFragment(String tag) {
        if (actionListener != null) {
            ItemState itemState = new ItemState();
            itemState.position = 4098;
            Bundle bundle = new Bundle();
            bundle.putString("show_fragment_tag", tag);
            itemState.extras = bundle;
            actionListener.onItemAction(this, itemState);
        }
    }
}
