/*
 * A list footer that switches one text label and one loading animation between loading, normal,
 * no-data and network-error states. Only the one-argument constructor looks up the child views and
 * starts in normal mode; the two-argument one only inflates the given layout. Text ids for each
 * state can be replaced by the setters.
 */
package com.sina.weibo.xianzhi.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.widget.loading.CommonLoadingView;

/**
 * 加载更多的view
 */
public class CommonLoadMoreView extends RelativeLayout {

    private CommonLoadingView mProgressBar;     //动画

    private TextView mTextView;

    private RelativeLayout container;

    /**
     * Text for normal mode, and for no-data mode while offline.
     */
    int default_loadmore_text = R.string.f5;

    int default_nodata_text = R.string.hy;

    int default_net_error_text = R.string.iu;

    public CommonLoadMoreView(Context context, int layoutId) {
        super(context);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View.inflate(context, layoutId, this);
    }

    public CommonLoadMoreView(Context context) {
        this(context, R.layout.ef);
        mProgressBar = (CommonLoadingView) findViewById(R.id.i8);
        mTextView = (TextView) findViewById(R.id.iu);
        container = (RelativeLayout) findViewById(R.id.i7);
        setNormalMode();
    }

    public void setText(int txtId) {
        mTextView.setText(txtId);
    }

    /**
     * Hides the text; the other modes hide the progress and set the text visible again.
     */
    public void setLoadingMode() {
        mTextView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.playAnimation();
    }

    public void setNormalMode() {
        mTextView.setText(default_loadmore_text);
        mTextView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    public void setNoDataMode() {
        // With no network connection the normal text is shown, not the no-data text.
        if (NetworkUtil.isNetworkConnected(getContext())) {
            mTextView.setText(default_nodata_text);
        } else {
            mTextView.setText(default_loadmore_text);
        }

        mTextView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    public void setNetErrorMode() {
        mTextView.setText(default_net_error_text);
        mTextView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Shows or hides only the inner container, not this view itself.
     */
    public void show() {
        container.setVisibility(VISIBLE);
    }

    public void hide() {
        container.setVisibility(GONE);
    }

    public void setLoadMoreText(int txtId){
        // Applied at once; the two setters below only take effect at the next mode change.
        default_loadmore_text = txtId;
        mTextView.setText(default_loadmore_text);
    }

    public void setTextColor(int color){
        mTextView.setTextColor(color);
    }

    public void setNoDataText(int txtId){
        default_nodata_text = txtId;
    }

    public void setNetErrorText(int txtId){
        default_net_error_text = txtId;
    }
}
