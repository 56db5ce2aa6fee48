/*
 * Common base for search fragments: refreshData does nothing, immersive padding is off, and
 * subclasses cannot override either.
 */
package com.sina.weibo.xianzhi.search;

import com.sina.weibo.xianzhi.base.BaseFragment;

public abstract class SearchBaseFragment extends BaseFragment {

    @Override
    public final void refreshData() {

    }

    @Override
    public final boolean needsImmersivePadding() {
        return false;
    }

    @Override
    public void registerEventBus() {
        super.registerEventBus();
    }
}
