/*
 * Overlay container that stays GONE until playAnimation. It then shows itself, plays a centered
 * Lottie animation from the likeanimation2.json asset, and hides again when that animation ends.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

public class WeiboLikeImageView extends RelativeLayout {
    private LottieAnimationView animationView;
    public WeiboLikeImageView(Context context) {
        this(context, null);
    }

    public WeiboLikeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboLikeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimationView(context);
    }

    /**
     * Called from the constructor; hiding the container here means nothing shows before the first
     * play.
     */
    public void initAnimationView(Context context){
        animationView = new LottieAnimationView(context);
        animationView.setAnimation("likeanimation2.json");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        animationView.setLayoutParams(params);
        addView(animationView,params);
        setVisibility(GONE);
    }

    public void playAnimation(){
        setVisibility(VISIBLE);
        animationView.playAnimation();
        // Clearing listeners before adding one keeps repeated plays from stacking hide callbacks;
        // only onAnimationEnd hides the view, while cancel and repeat leave it visible.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
