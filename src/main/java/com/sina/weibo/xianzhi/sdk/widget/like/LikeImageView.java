/*
 * A like toggle button: the layout's background shows a like or unlike icon, and a Lottie
 * animation child plays when the user likes. A click is ignored in two cases: when no likeManager
 * is set, or when ViewUtil reports clicks coming too fast. A logged-out user is handed to
 * onNotLoginJumpListener instead. Otherwise the view disables itself and flips its state at once
 * with animation. It then tells onStateChangedListener and sends an undo or do request through
 * likeManager.requests. If that request fails or returns a non-success result, the callbacks put
 * the old state back, notify the listener again and re-enable the view.
 */
package com.sina.weibo.xianzhi.sdk.widget.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;

import org.json.JSONObject;

public class LikeImageView extends RelativeLayout
{
    private static final String TAG = LikeImageView.class.getSimpleName();

    /**
     * Clicks do nothing while this is null, so it has to be set through setLikeManager before the
     * button works.
     */
    public ActionRequest likeManager;

    /**
     * Created invisible in the constructor and shown only by playAnimation.
     */
    private LottieAnimationView animationView;

    /**
     * The state currently shown; both update methods write it, and a click reads it to choose
     * between undoAction and doAction.
     */
    private boolean like;

    private OnNotLoginJumpListener onNotLoginJumpListener;

    private OnStateChangedListener onStateChangedListener;

    public LikeImageView(Context context)
    {
        this(context, null);
    }

    public LikeImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LikeImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Setting a click listener also makes the layout clickable, so the view takes taps without
        // any XML attribute.
        initAnimationView(getContext());
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(final View v)
            {
                if (likeManager == null || ViewUtil.isTooFrequent())
                {
                    return;
                }
                // A logged-out tap changes no state and sends no request; if no jump listener is
                // set, it has no effect at all.
                if (!LoginChecker.isLoggedIn())
                {
                    if (onNotLoginJumpListener != null)
                    {
                        onNotLoginJumpListener.jumpToLogin();
                    }
                    return;
                }
                // Blocks further taps until one of the two callbacks below re-enables the view, so
                // only one request is in flight at a time.
                setEnabled(false);
                // Captured before the flip; it picks undoAction when true and doAction when false,
                // and both callbacks roll back to this value.
                final boolean wasLiked = isLiked();
                updateStateWithAnimation(!wasLiked);
                if (onStateChangedListener != null)
                {
                    onStateChangedListener.onStateChanged(!wasLiked);
                }
                (wasLiked ? likeManager.requests.undoAction()
                        : likeManager.requests.doAction())
                        .execute(new SuccessListener()
                        {
                            @Override
                            public final void onSuccess(final Object result)
                            {
                                // The cast assumes the success payload is a JSONObject; any other
                                // type throws ClassCastException here and the view is never
                                // re-enabled.
                                JSONObject jsonObject = (JSONObject) result;
                                jsonObject.toString();
                                // A response that arrives but reports failure is rolled back like
                                // a network error, only without the tip message.
                                if (!new NetResult(jsonObject).isSuccess())
                                {
                                    // roll back the optimistic state change
                                    if (onStateChangedListener != null)
                                    {
                                        onStateChangedListener.onStateChanged(wasLiked);
                                    }
                                    updateStateWithAnimation(wasLiked);
                                }
                                // Runs on both branches, so the button is usable again whether or
                                // not the action took effect.
                                setEnabled(true);
                            }
                        }, new ErrorListener()
                        {
                            @Override
                            public final void onError(final NetError netError)
                            {
                                // A tip is shown only when the error carries a result; the
                                // rollback below happens either way.
                                if (netError.mResult != null)
                                {
                                    GeneralUtils.showTipMessage(netError.mResult.toString());
                                }
                                if (onStateChangedListener != null)
                                {
                                    onStateChangedListener.onStateChanged(wasLiked);
                                }
                                updateStateWithAnimation(wasLiked);
                                setEnabled(true);
                            }
                        });
            }
        });
    }

    /**
     * The animation fills the layout and starts invisible, so the background icon is what shows
     * until a like is played.
     */
    private void initAnimationView(Context context)
    {
        animationView = new LottieAnimationView(context);
        animationView.setAnimation("commentlike.json");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        animationView.setLayoutParams(layoutParams);
        addView(animationView, layoutParams);
        animationView.setVisibility(View.INVISIBLE);
    }

    private void playAnimation()
    {
        animationView.setVisibility(View.VISIBLE);
        // Clearing the background leaves only the animation visible; an unlike, or
        // updateState(true), puts an icon back.
        setBackground(null);
        animationView.playAnimation();
    }

    /**
     * Sets the state without animation and without calling onStateChangedListener. With true it
     * sets the like icon but leaves animationView's visibility as it was.
     */
    public void updateState(final boolean like)
    {
        if (like)
        {
            setBackgroundResource(AppResources.drawable.timeline_toolbar_icon_like);
        }
        else
        {
            animationView.setVisibility(View.INVISIBLE);
            setBackgroundResource(AppResources.drawable.timeline_toolbar_icon_unlike);
        }
        this.like = like;
    }

    /**
     * Used by the click path. True plays the animation in place of the like icon, and false hides
     * the animation and shows the unlike icon.
     */
    public void updateStateWithAnimation(final boolean like)
    {
        if (like)
        {
            playAnimation();
        }
        else
        {
            animationView.setVisibility(View.INVISIBLE);
            setBackgroundResource(AppResources.drawable.timeline_toolbar_icon_unlike);
        }
        this.like = like;
    }

    public void setLikeManager(final ActionRequest likeManager)
    {
        this.likeManager = likeManager;
    }

    public boolean isLiked()
    {
        return like;
    }

    public void setOnStateChangedListener(final OnStateChangedListener onStateChangedListener)
    {
        this.onStateChangedListener = onStateChangedListener;
    }

    public void setOnNotLoginJumpListener(final OnNotLoginJumpListener onNotLoginJumpListener)
    {
        this.onNotLoginJumpListener = onNotLoginJumpListener;
    }

    /**
     * Called only when a logged-out user taps the button.
     */
    public interface OnNotLoginJumpListener
    {
        void jumpToLogin();
    }

    /**
     * Called with the new state when a tap flips it, and again with the old state if the request
     * is rolled back.
     */
    public interface OnStateChangedListener
    {
        void onStateChanged(boolean like);
    }
}
