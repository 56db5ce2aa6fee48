/*
 * Common base for the loading-state views. It is a FrameLayout that keeps its Context for
 * inflating and a page style set from outside, while subclasses supply initView and the
 * LoadingChild callbacks.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading.stateview;

import android.content.Context;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;

public abstract class BaseLoadState extends FrameLayout implements LoadingInterface.LoadingChild {

    public static final String TAG = "BaseLoadState";

    protected Context context;
    protected PageStyle pageLoadState;


    public BaseLoadState(Context context) {
        super(context);
        this.context = context;
    }

    public void setPageLoadState(PageStyle pageLoadState) {
        this.pageLoadState = pageLoadState;
    }

    public abstract void initView();

}
