/*
 * Error state view. initView inflates the error layout, finds the message TextView and hides
 * itself, and updateView shows the view only for LoadError infos and copies a non-empty title into
 * the message. Taps on the whole view and on btn_load_error reach the listener through
 * setLoadingListener, which looks the button up at call time and so needs initView to have run
 * first.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.helper.LoadStateHelper;

public class LoadStateError extends BaseLoadState {

    TextView tvLoadError;

    public LoadStateError(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        View.inflate(context, AppResources.LayoutRes.load_state_error_1,this);
        tvLoadError = (TextView) findViewById(AppResources.IdRes.tv_load_error_text);
        setVisibility(GONE);
    }

    @Override
    public void updateView(LoadingInterface.LoadInfo info) {
        // Visibility is decided first, from info.type, and the title update below runs whether or
        // not the view ends up shown.
        LoadStateHelper.SingletonHolder.getInstance().updateVisibility(this, info);
        // A null or empty title keeps whatever text the TextView already held, so an earlier error
        // message stays visible.
        if (!TextUtils.isEmpty(info.title)) {
            tvLoadError.setText(info.title);
        }
    }

    @Override
    public void setLoadingListener(final LoadingInterface.LoadingListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        });
        findViewById(AppResources.IdRes.btn_load_error).setOnClickListener(new View.OnClickListener() {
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
        return LoadType.LoadError;
    }
}
