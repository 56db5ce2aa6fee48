/*
 * No-network state view. initView inflates the no-net layout and hides itself, and updateView only
 * toggles visibility, showing the view for NoNet infos and hiding it for every other type.
 * setLoadingListener wires taps on the view and on the layout's button to the listener.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.helper.LoadStateHelper;

public class LoadStateNoNet extends BaseLoadState {

    public LoadStateNoNet(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // No child is kept in a field. btn_no_net is found again each time setLoadingListener
        // runs.
        inflate(context, AppResources.LayoutRes.load_state_no_net, this);
        setVisibility(GONE);
    }

    @Override
    public void updateView(LoadingInterface.LoadInfo info) {
        // Only the info's type is used; its title, subtitle and icon are ignored here.
        LoadStateHelper.SingletonHolder.getInstance().updateVisibility(this, info);
    }

    @Override
    public void setLoadingListener(final LoadingInterface.LoadingListener listener) {
        // Clicking anywhere reports onNoNetClick, and the btn_no_net button reports onStateChanged
        // with NoNet. The button is looked up at call time, so initView must come first.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onNoNetClick();
                }
            }
        });
        findViewById(AppResources.IdRes.btn_no_net).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onStateChanged(getChildLoadType());
                }
            }
        });
    }

    @Override
    public LoadType getChildLoadType() {
        return LoadType.NoNet;
    }

}
