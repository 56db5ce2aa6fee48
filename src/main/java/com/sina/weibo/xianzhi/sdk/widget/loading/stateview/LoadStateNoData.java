/*
 * Empty-result state view. initView inflates the no-data layout and keeps its icon, text and
 * button, and updateView shows the view only for NoData infos and fills those children from the
 * info. Taps on the view and on the button reach the listener through setLoadingListener.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.helper.LoadStateHelper;

public class LoadStateNoData extends BaseLoadState {

    /**
     * These are assigned by initView, and both updateView and setLoadingListener read them, so
     * neither may run before it.
     */
    ImageView ivNoData;
    TextView tvNoData;
    Button btnNoData;

    public LoadStateNoData(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        inflate(context, AppResources.LayoutRes.load_state_no_data, this);
        ivNoData = (ImageView) findViewById(AppResources.IdRes.iv_no_data);
        tvNoData = (TextView) findViewById(AppResources.IdRes.tv_no_data);
        btnNoData = (Button) findViewById(AppResources.IdRes.btn_no_data);
        setVisibility(GONE);
    }

    @Override
    public void updateView(LoadingInterface.LoadInfo info) {
        LoadStateHelper.SingletonHolder.getInstance().updateVisibility(this, info);
        if (null != info) {
            // The icon and title are overwritten on every update, even when the view is being
            // hidden.
            ivNoData.setImageResource(info.iconResId);
            tvNoData.setText(info.title);
            // The subtitle doubles as the button label. For example, subtitle "Retry" shows a
            // button reading Retry, while a null or empty subtitle hides the button entirely.
            if (TextUtils.isEmpty(info.subtitle)) {
                btnNoData.setVisibility(GONE);
            } else {
                btnNoData.setVisibility(VISIBLE);
                btnNoData.setText(info.subtitle);
            }
        }
    }

    @Override
    public void setLoadingListener(final LoadingInterface.LoadingListener listener) {
        // Clicking anywhere reports onNoDataClick, and the button reports onStateChanged with NoData.
        // With a null listener both clicks do nothing. btnNoData is read here, so initView must
        // run first.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onNoDataClick();
                }

            }
        });
        btnNoData.setOnClickListener(new View.OnClickListener() {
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
        return LoadType.NoData;
    }
}
