/*
 * A horizontal toggle widget: a square push icon, optionally followed by a text label, that
 * switches a card's push state when clicked. Styled attributes set the sizes, text color and
 * whether the label exists, and the children are built in the constructor. initPushState sets the
 * card id, label and starting state without animation. A click calls requestPushStates, which
 * updates the display to the new state at once and reverts it if the request fails. updateState
 * swaps the label to a confirmation string, and a main-looper handler restores the original label
 * after three seconds. Detaching the view cancels that pending restore.
 */
package com.sina.weibo.xianzhi.pushview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs.Styleable;
import com.sina.weibo.xianzhi.api.PushSubjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import org.json.JSONObject;

public class PushAlertWithText extends LinearLayout {

    private static final String TAG = PushAlertWithText.class.getSimpleName();

    private Context context;

    /**
     * All are read once from the styled attributes in the constructor and used only by initViews,
     * apart from hasText, which later calls also check.
     */
    private int pushTextSize;
    private int pushAlertSize;
    private int alertPadding;
    private boolean hasText;
    private int textColor;

    public PushAlertWithText(Context context) {
        this(context, null);
    }

    public PushAlertWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushAlertWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attribute indices 0 to 4 map to hasText, alertPadding, pushAlertSize, textColor and
        // pushTextSize. Their defaults are true, 6dp, 20dp, R.color.fa and 13dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.PushAlertWithText,
                defStyleAttr, 0);
        pushTextSize = typedArray
                .getDimensionPixelSize(4,
                        ScreenUtils.dpToPx(13.0F));
        pushAlertSize = typedArray
                .getDimensionPixelSize(2,
                        ScreenUtils.dpToPx(20.0F));
        alertPadding = typedArray
                .getDimensionPixelSize(1,
                        ScreenUtils.dpToPx(6.0F));
        hasText = typedArray.getBoolean(0, true);
        textColor = typedArray.getColor(3,
                ResourceUtil.getColor2(R.color.fa));
        typedArray.recycle();
        // Must run after the attributes are read, because the child sizes and whether a label
        // exists depend on them.
        initViews();

    }


    public ImageView ivIcon;
    private TextView tvPush;
    private String cardId = "";
    public boolean act;
    private String pushText = "";

    public void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);

        ivIcon = new ImageView(getContext());
        // The icon is square, with the padding on both sides added to the image size. With the
        // defaults, 20 + 2 × 6 = 32dp, leaving 20dp for the image.
        LayoutParams params = new LayoutParams(pushAlertSize + 2 * alertPadding,
                pushAlertSize + 2 * alertPadding);
        ivIcon.setPadding(alertPadding, alertPadding, alertPadding, alertPadding);
        ivIcon.setImageResource(R.drawable.gx);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(ivIcon, params);
        // Without a label tvPush stays null, which is why later uses check it.
        if (hasText) {
            tvPush = new TextView(getContext());
            LayoutParams params1 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvPush.setTextSize(TypedValue.COMPLEX_UNIT_PX, pushTextSize);
            tvPush.setTextColor(textColor);
            params1.gravity = Gravity.CENTER_VERTICAL;
            params1.setMargins(0, 0, 0, 0);
            addView(tvPush, params1);
        }

        // Reads the cardId and act fields at click time, so initPushState must run first.
        // Otherwise the click sends an empty card id with act=false.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPushStates(cardId, act);
            }
        });
    }

    /**
     * The icon is R.drawable.gw when act is true and R.drawable.gx otherwise, the same mapping
     * updateState uses.
     */
    public void initPushState(String pushText, boolean act, String cardId) {
        this.act = act;
        this.cardId = cardId;
        this.pushText = pushText;
        if (hasText && tvPush != null) {
            tvPush.setText(pushText);
        }
        if (act) {
            ivIcon.setImageResource(R.drawable.gw);
        } else {
            ivIcon.setImageResource(R.drawable.gx);
        }
    }

    /**
     * Also stores act, so the next click requests the opposite of the state shown. The label
     * change and timed restore happen only when a label exists.
     */
    public void updateState(boolean act) {
        this.act = act;
        if (act) {
            ivIcon.setImageResource(R.drawable.gw);
        } else {
            ivIcon.setImageResource(R.drawable.gx);
        }
        if (hasText && tvPush != null) {
            if (act) {
                tvPush.setText("已开启推送");
            } else {
                tvPush.setText("已关闭推送");
            }
            // after a while, animate back to the original text
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context,
                            R.anim.a_);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvPush.setText(pushText);
                            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(context,
                                    R.anim.aa);
                            tvPush.startAnimation(set);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tvPush.startAnimation(animationSet);
                }
            }, 3000);
        }

    }

    /**
     * Optimistic toggle: the display switches to !act before the request is sent. On success the
     * listener gets !act. On a non-success result or a network error, updateState(act) switches it
     * back. Each path re-enables the view.
     */
    public void requestPushStates(final String cardId, final boolean act) {
        // Stays disabled until either response listener runs.
        setEnabled(false);
        updateState(!act);
        PushSubjectRequest request = null;
        // The same act-to-argument mapping as PushStateRequester: true sends "0" and false sends
        // "1".
        if (act) {
            request = new PushSubjectRequest(cardId, "0");
        } else {
            request = new PushSubjectRequest(cardId, "1");
        }
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                Log.e(TAG, result.toString());
                NetResult res = new NetResult(result);
                if (res.isSuccess()) {
                    if (onPushStateChangedListener != null) {
                        onPushStateChangedListener.onStateChanged(!act);
                    }
                } else {
                    updateState(act);
                }
                setEnabled(true);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                if (error.mResult != null) {
                    GeneralUtils.showTipMessage(error.mResult.toString());
                }
                // Runs even when no error result exists to show, so the display always returns to
                // the old state.
                updateState(act);
                setEnabled(true);
            }
        });
    }

    private PushStateListener onPushStateChangedListener;
    /**
     * Bound to the main looper so the delayed label restore touches the views on the UI thread. It
     * is used only by updateState and cleared on detach.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public PushStateListener getOnPushStateChangedListener() {
        return onPushStateChangedListener;
    }

    public void setOnPushStateChangedListener(
            PushStateListener onPushStateChangedListener) {
        this.onPushStateChangedListener = onPushStateChangedListener;
    }

    public interface PushStateListener {

        public void onStateChanged(boolean state);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending label restore so it cannot run after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }
}
