/*
 * A RelativeLayout acting as a follow/unfollow toggle, with one centered bold label whose text,
 * color and background track the followed flag. The constructor reads colors, text size and both
 * backgrounds from styled attributes with fallbacks, builds the label and installs the click
 * handler. A click does nothing until a FollowRequestFactory is set through setFollowManager. When
 * logged out, a click opens the login dialog and replays itself on success. Otherwise it flips the
 * state optimistically, sends the matching request, and rolls back through updateState on failure,
 * keeping the button disabled until the request ends.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;

import org.json.JSONObject;

/**
 * @类名：FollowButton.java
 * @描述：关注         FollowButton
 */

public class FollowButton extends RelativeLayout {

    private final String TAG = "FollowButton";

    private int titleFontSize;
    private int followTitleColor;
    private int followedTitleColor;

    public Drawable followBgDrawable;
    public Drawable followedBgDrawable;

    private TextView titleView;

    /**
     * updateState keeps this in step with the drawn label and background. Assigning the public
     * field directly changes neither.
     */
    public boolean followed;

    /**
     * Fired by updateState on every switch to followed. That includes the optimistic switch before
     * a follow request, and the restore after a failed unfollow.
     */
    public OnStateClickListener onStateClickListener;

    /**
     * 变为已关注状态时的回调
     */
    public interface OnStateClickListener {
        public void onFollowed();
    }

    /**
     * While null, clicks are ignored.
     */
    public FollowRequestFactory followManager;

    /**
     * Called only after the server reports success, with the new state. Failed requests never
     * reach it.
     */
    public OnStateChangedListener onStateChangedListener;

    public interface OnStateChangedListener {
        public void onStateChanged(boolean followed);
    }

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styles = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.FollowButton, defStyle, 0);
        // Styleable indices as used here: 4 is text size (default 12dp), 1 and 3 are the label
        // colors for not-followed and followed, and 0 and 2 are the matching backgrounds.
        titleFontSize = styles.getDimensionPixelSize(4, ScreenUtils.dpToPx(12.0F));
        followTitleColor = styles.getColor(1, ResourceUtil.getColor2(R.color.cy));
        followedTitleColor = styles.getColor(3, ResourceUtil.getColor2(R.color.d0));

        followBgDrawable = styles.getDrawable(0);
        if (followBgDrawable == null) {
            followBgDrawable = ResourceUtil.getDrawable2(R.drawable.at);
        }
        followedBgDrawable = styles.getDrawable(2);
        if (followedBgDrawable == null) {
            followedBgDrawable = ResourceUtil.getDrawable2(R.drawable.au);
        }
        // Every attribute is read before recycling, because the TypedArray must not be used
        // afterwards.
        styles.recycle();

        // Must run after the attributes are read, since createTitleView uses titleFontSize and
        // followTitleColor.
        createTitleView();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are also dropped whenever ViewUtil.isTooFrequent returns true.
                if (followManager == null || ViewUtil.isTooFrequent()) {
                    return;
                }

                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.showWithListener(getContext(), new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public void onSuccess() {
                            // Replays the click through performClick, so the same handler runs
                            // again and now passes the login check.
                            FollowButton.this.performClick();
                        }
                    });
                } else {

                    // 避免连续点击，请求前先禁用，请求结束后再启用
                    setEnabled(false);

                    // Captured before the optimistic update. Both callbacks use it to know which
                    // request was sent and which state to restore.
                    final boolean wasFollowed = isFollowed();

                    // 这里假设命令能执行成功
                    updateState(!wasFollowed);

                    // 当前是关注状态则执行取关操作，否则执行关注操作
                    (wasFollowed ? followManager.createUnfollowRequest() : followManager.createFollowRequest())
                            .execute(new SuccessListener() {

                        @Override
                        public void onSuccess(Object o) {
                            JSONObject t = (JSONObject) o;
                            // A response that arrives but is not a success still counts as
                            // failure. The state is restored, just as on a network error.
                            NetResult result = new NetResult(t);

                            Log.e(TAG, t.toString());

                            if (result.isSuccess()) {
                                // 操作成功，通知状态变化
                                if (onStateChangedListener != null) {
                                    onStateChangedListener.onStateChanged(!wasFollowed);
                                }
                            } else {
                                // 操作失败，还原关注状态
                                updateState(wasFollowed);
                            }

                            // Re-enabled in both branches, so the button never stays disabled
                            // after a response.
                            setEnabled(true);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(NetError error) {
                            // 操作失败，还原关注状态
                            updateState(wasFollowed);
                            setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    private void createTitleView() {
        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // The unit is pixels because titleFontSize is already a pixel size. The default sp unit
        // would scale it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        titleView.setTextColor(followTitleColor);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        layoutParams.addRule(CENTER_IN_PARENT);
        addView(titleView, layoutParams);
    }

    /**
     * 方法名：updateState
     * 描述：更新关注状态
     *
     * @param followed
     */
    public void updateState(boolean followed) {
        if (followed) {
            setBackground(followedBgDrawable);
            titleView.setTextColor(followedTitleColor);
            titleView.setText("已关注");
            if (onStateClickListener != null) {
                onStateClickListener.onFollowed();
            }
        } else {
            setBackground(followBgDrawable);
            titleView.setTextColor(followTitleColor);
            titleView.setText("关注");
        }
        // The field is written after the visuals. A listener fired from inside this call still
        // sees the old value through isFollowed.
        this.followed = followed;
    }

    //======================================================================
    //============================公共方法===================================
    //======================================================================

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowManager(FollowRequestFactory followManager) {
        this.followManager = followManager;
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public OnStateClickListener getOnStateClickListener() {
        return onStateClickListener;
    }

    public void setOnStateClickListener(OnStateClickListener onStateClickListener) {
        this.onStateClickListener = onStateClickListener;
    }
}
