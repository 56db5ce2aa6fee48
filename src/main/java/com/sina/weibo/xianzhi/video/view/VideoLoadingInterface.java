/*
 * Overlay for a video view that switches between a spinning loading indicator and an error/replay
 * panel. Every show method makes the whole view visible; onLoadSuccess hides it. Clicks on the
 * panel reach the ReloadListener, and changePlayType turns those clicks off for automatic play.
 * release stops the spinner, which hiding alone does not.
 */
package com.sina.weibo.xianzhi.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.VideoPlayManager;

/**
 * 为视频播放页面提供loading和缓冲对话框的view
 *
 */
public class VideoLoadingInterface extends RelativeLayout {
    ReloadListener reloadListener;
    private RelativeLayout mRtVideoErrorRetry;//显示失败提示
    private RelativeLayout mRtVideoLoadingView;//显示loading
    private ImageView mVideoLoadingview;
    private TextView mTvVideoRetry;
    private TextView mTvLoading;

    public VideoLoadingInterface(Context context) {
        super(context);
        init(context);
    }

    public VideoLoadingInterface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoLoadingInterface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // Clears children first so that calling init again does not stack a second copy of the
        // layout.
        removeAllViews();
        inflate(context, ResourceIds.LayoutRes.video_layout_loading, this);
        mRtVideoErrorRetry = (RelativeLayout)findViewById(ResourceIds.IdRes.rt_video_load_error);
        mRtVideoLoadingView = (RelativeLayout)findViewById(ResourceIds.IdRes.rt_video_loading);
        mVideoLoadingview = (ImageView)findViewById(ResourceIds.IdRes.iv_video_loading_view);
        mRtVideoErrorRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setLoadingListener must have been called before the panel can be clicked.
                reloadListener.onRetry();
            }
        });
        mTvLoading = (TextView)findViewById(ResourceIds.IdRes.tv_loading);
    }

    public void setLoadingListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    /**
     * Checks only this view's visibility, not which inner panel is shown.
     */
    public boolean isShowing() {
        if (getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Unlike loading, this blocks touches on the loading area. It does not restore a background
     * made transparent by an earlier loading call.
     */
    public void startLoading() {
        //loading可见，失败提示不可见
        mRtVideoLoadingView.setVisibility(View.VISIBLE);
        mTvLoading.setVisibility(View.GONE);
        mRtVideoErrorRetry.setVisibility(View.GONE);

        //显示loading动画
        RotateAnimation animation = getRotateAnimation();
        mVideoLoadingview.startAnimation(animation);
        //显示整个进度的view
        setVisibility(View.VISIBLE);

        //拦截loading区域的触摸事件
        mRtVideoLoadingView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Installs no touch blocker, but one set by an earlier startLoading stays in place.
     */
    public void loading() {
        //loading可见，失败提示不可见
        mRtVideoLoadingView.setVisibility(View.VISIBLE);
        //背景设置为透明
        mRtVideoLoadingView.setBackgroundColor(Color.TRANSPARENT);
        mTvLoading.setVisibility(View.GONE);

        mRtVideoErrorRetry.setVisibility(View.GONE);

        //显示loading动画
        RotateAnimation animation = getRotateAnimation();
        mVideoLoadingview.startAnimation(animation);
        //显示整个进度的view
        setVisibility(View.VISIBLE);
    }

    public void onLoadFailed() {
        mRtVideoLoadingView.setVisibility(View.GONE);
        mRtVideoErrorRetry.setVisibility(View.VISIBLE);
        // The retry text view is looked up once and reused by later calls.
        if (mTvVideoRetry == null) {
            mTvVideoRetry = (TextView) mRtVideoErrorRetry.findViewById(ResourceIds.IdRes.tv_video_retry);
        }
        mTvVideoRetry.setVisibility(View.VISIBLE);
        // The message is chosen by connectivity at the time of failure: a generic retry text when
        // connected, a network-error text otherwise.
        if (NetworkUtil.isNetworkConnected(AppContext.application)) {
            mTvVideoRetry.setText(AppContext.application.getString(ResourceIds.StringRes.video_error_retry));
        } else {
            mTvVideoRetry.setText(AppContext.application.getString(ResourceIds.StringRes.video_network_error_retry));
        }
        //显示失败提示
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same panel as a failure but hides the retry text. The panel stays clickable unless
     * changePlayType turned that off, so a tap still calls onRetry.
     */
    public void onReplay() {
        mRtVideoLoadingView.setVisibility(View.GONE);
        mRtVideoErrorRetry.setVisibility(View.VISIBLE);
        if (mTvVideoRetry == null) {
            mTvVideoRetry = (TextView) mRtVideoErrorRetry.findViewById(ResourceIds.IdRes.tv_video_retry);
        }
        mTvVideoRetry.setVisibility(View.GONE);
        //显示失败提示
        setVisibility(View.VISIBLE);
    }

    /**
     * A new animation is built for each call: one full turn per 1000 ms around the view's centre,
     * at constant speed, repeating without end.
     */
    private RotateAnimation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        return rotateAnimation;
    }

    public void release() {
        mVideoLoadingview.clearAnimation();
    }

    /**
     * Hides the overlay but leaves the spinner animation attached; release clears it.
     */
    public void onLoadSuccess() {
        setVisibility(View.GONE);
    }

    /**
     * 根据普通播放还是被动播放设置retry view是否可以点击
     */
    public void changePlayType(VideoPlayManager.PlayType playType) {
        // Clickable is turned off after the click listener was set, so with AUTO a tap on the
        // panel never reaches onRetry.
        if (playType == VideoPlayManager.PlayType.AUTO) {//被动播放
            mRtVideoErrorRetry.setClickable(false);
        } else {//普通播放
            mRtVideoErrorRetry.setClickable(true);
        }
    }

    public interface ReloadListener {
        void onRetry();
    }

}
