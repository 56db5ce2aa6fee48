/*
 * Like button that shows a Lottie animation, flips its state at once on tap, then sends like or
 * unlike through the attached LikeManager. If the request fails, the view and the listener are put
 * back to the old state. The like field is the single source for isLiked, and setLikeManager must
 * be called first, since taps are ignored without a manager.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.like.LikeManager;
import com.sina.weibo.xianzhi.login.LoginHelper;
import com.sina.weibo.xianzhi.sdk.account.AccountHelper;
import com.sina.weibo.xianzhi.sdk.network.base.BaseResponse;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callback.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callback.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ClickUtils;
import com.sina.weibo.xianzhi.sdk.util.ToastUtils;

import org.json.JSONObject;

public class LikeImageView extends RelativeLayout {
    private static final String TAG = LikeImageView.class.getSimpleName();
    private boolean like;
    public LikeManager likeManager;


    private OnStateChangedListener onStateChangedListener;
    private LottieAnimationView animationView;

    public LikeImageView(Context context) {
        this(context,null);
    }

    public LikeImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The animation child is added before the click handler is set, so the click path can always
     * reach animationView.
     */
    public LikeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initAnimationView(getContext());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null manager means there is no API to call. Fast repeat taps are dropped so
                // that two requests do not overlap.
                if (likeManager == null || ClickUtils.isFastDoubleClick()) {
                    return;
                }

                if (!AccountHelper.isLoggedIn()) {
                    // retry the click once the user has logged in
                    LoginHelper.login(getContext(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onLogin() {
                            performClick();
                        }
                    });
                    return;
                }

                // Disabling stops further taps until the request finishes. Both callbacks
                // re-enable the view, so a reply that never arrives leaves it disabled.
                setEnabled(false);
                // The old state is kept final for the callbacks to restore. When it is true,
                // unlike is sent, otherwise like.
                final boolean oldState = isLiked();
                // The UI and the listener change before the server answers. For example, tapping
                // while unliked plays the animation and reports true at once.
                updateStateWithAnimation(!oldState);
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(!oldState);
                }
                (oldState ? likeManager.likeApi.unlike() : likeManager.likeApi.like())
                        .execute(new SuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The request can reach the server and still fail. BaseResponse decides
                        // that, and a failed answer undoes the change the same way a network error
                        // does.
                        JSONObject jsonResult = (JSONObject) result;
                        String s = jsonResult.toString();
                        BaseResponse response = new BaseResponse(jsonResult);
                        if (!response.isSuccess()) {
                            //恢复
                            if (onStateChangedListener != null) {
                                onStateChangedListener.onStateChanged(oldState);
                            }
                            updateStateWithAnimation(oldState);
                        }
                        setEnabled(true);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(NetError error) {
                        // A toast is shown only when the error carries a result body, but the
                        // state is restored in either case.
                        if (error.mResult != null)
                            ToastUtils.show(error.mResult.toString());

                        //恢复
                        if (onStateChangedListener != null) {
                            onStateChangedListener.onStateChanged(oldState);
                        }
                        updateStateWithAnimation(oldState);
                        setEnabled(true);
                    }
                });
            }
        });

    }


    /**
     * The animation fills and centres in this layout and stays hidden until a liked state is shown
     * with animation.
     */
    private void initAnimationView(Context context) {
        animationView = new LottieAnimationView(context);
        animationView.setAnimation("commentlike.json");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        animationView.setLayoutParams(layoutParams);
        addView(animationView,layoutParams);
        animationView.setVisibility(INVISIBLE);
    }

    /**
     * The background icon is cleared so the static drawable does not show beneath the playing
     * animation.
     */
    private void playAnimation() {
        animationView.setVisibility(VISIBLE);
        setBackground(null);
        animationView.playAnimation();
    }


    /**
     * Sets the state without animation, for example when binding data. In the liked branch the
     * animation view's visibility is left as it was and the liked drawable is set.
     */
    public void updateState(boolean isliked) {
        if (isliked) {
            setBackgroundResource(R.drawable.timeline_toolbar_icon_like);
        } else {
            animationView.setVisibility(INVISIBLE);
            setBackgroundResource(R.drawable.timeline_toolbar_icon_unlike);
        }
        this.like = isliked;
    }

    /**
     * The liked branch plays the animation in place of the static liked icon. The unliked branch
     * matches updateState.
     */
    public void updateStateWithAnimation(boolean isLiked) {
        if(isLiked){
            playAnimation();
        }else{
            animationView.setVisibility(INVISIBLE);
            setBackgroundResource(R.drawable.timeline_toolbar_icon_unlike);
        }

        this.like = isLiked;

    }

    public void setLikeManager(LikeManager l) {
        this.likeManager = l;
    }

    public boolean isLiked() {
        return like;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        this.onStateChangedListener = l;
    }


    /**
     * Gets the new state both on the optimistic change and when a failed request reverts it.
     */
    public interface OnStateChangedListener {
        void onStateChanged(boolean isLiked);
    }
}
