/*
 * Fixed loading placeholder. initView inflates a static layout and hides it, and updateView shows
 * it only for LoadProgress infos, which is the same type LoadStateLoadingProgress answers to.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.helper.LoadStateHelper;

public class LoadStateLoadingDefaultContent extends BaseLoadState {

    public LoadStateLoadingDefaultContent(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        inflate(context, AppResources.LayoutRes.load_state_loading_default_content, this);
        setVisibility(GONE);
    }

    @Override
    public void updateView(LoadingInterface.LoadInfo info) {
        LoadStateHelper.SingletonHolder.getInstance().updateVisibility(this, info);
    }

    /**
     * No click handler is set here, so taps on this view are never passed to the listener.
     */
    @Override
    public void setLoadingListener(final LoadingInterface.LoadingListener listener) {

    }

    @Override
    public LoadType getChildLoadType() {
        return LoadType.LoadProgress;
    }
}
