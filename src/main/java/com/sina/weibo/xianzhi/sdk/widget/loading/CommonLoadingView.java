/*
 * A loading spinner: a centred, wrap-content Lottie view built in the constructor from the
 * "loading.json" asset and set to loop. Nothing here starts it automatically, and nothing stops
 * it. A caller has to invoke playAnimation, after which it repeats until stopped elsewhere.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

public class CommonLoadingView extends RelativeLayout
{
    private LottieAnimationView animationView;

    public CommonLoadingView(Context context)
    {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CommonLoadingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAnimationView(context);
    }

    private void initAnimationView(Context context)
    {
        animationView = new LottieAnimationView(context);
        animationView.setAnimation("loading.json");
        animationView.loop(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        animationView.setLayoutParams(layoutParams);
        addView(animationView, layoutParams);
    }

    /**
     * Starts the looping animation; calling it is the only way this class makes the spinner move.
     */
    public void playAnimation()
    {
        animationView.playAnimation();
    }
}
