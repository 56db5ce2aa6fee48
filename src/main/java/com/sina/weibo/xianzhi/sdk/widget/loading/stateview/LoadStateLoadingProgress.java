/*
 * Loading-indicator state view. initView inflates the progress layout, keeps its CommonLoadingView
 * and hides itself, and updateView starts the animation and then shows the view only for
 * LoadProgress infos.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.CommonLoadingView;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.helper.LoadStateHelper;

public class LoadStateLoadingProgress extends BaseLoadState {
    private CommonLoadingView loadingView;

    public LoadStateLoadingProgress(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        inflate(context, AppResources.LayoutRes.load_state_loading_progress, this);
        loadingView = (CommonLoadingView) findViewById(AppResources.IdRes.load_state_loadingview);
        setVisibility(GONE);
    }

    @Override
    public void updateView(LoadingInterface.LoadInfo info) {
        // This runs on every update and before the visibility check, so the animation starts even
        // when the view is being set to GONE. loadingView is only assigned by initView.
        loadingView.playAnimation();
        LoadStateHelper.SingletonHolder.getInstance().updateVisibility(this, info);
    }

    /**
     * The listener argument is ignored. Setting a click handler marks the view clickable, so taps
     * are consumed here instead of reaching views beneath it.
     */
    @Override
    public void setLoadingListener(final LoadingInterface.LoadingListener listener) {
    // Swallows clicks while loading
    setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
        }
    });
    }

    @Override
    public LoadType getChildLoadType() {
        return LoadType.LoadProgress;
    }
}
