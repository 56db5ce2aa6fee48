/*
 * Paints its own background: a translucent dark rounded rectangle with a triangular arrow,
 * arrowHeight tall, on its top or bottom edge. The padding reserves the arrow's height on the
 * arrow's side so the content never overlaps it. setArrowAtBottom moves that reserve and
 * setLookPosition moves the arrow along the edge; both trigger a redraw. animationSetHide is built
 * once in the constructor; when it ends, the view clears its animation and becomes GONE.
 * playGuideAnimation starts an endless 4 dp up-and-down float.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Bubble background: a rounded box with an arrow on its top (or bottom) edge at lookPosition.
 * playGuideAnimation floats it up and down; animationSetHide fades it out and hides it.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int arrowHeight = ScreenUtils.dpToPx(6.0F);
    private int lookPosition = ScreenUtils.dpToPx(20.0F);
    private boolean arrowAtBottom;
    /**
     * Package-private so BubbleDialog can set it. It is only read in onDraw and setting it does
     * not invalidate, so set it before the view is drawn.
     */
    float cornerRadius = ScreenUtils.dpToPx(4.0F);

    public final Animation animationSetHide;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // FrameLayout skips onDraw by default, and without this call the bubble shape would never
        // be painted.
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#E6000000"));
        int padding = ScreenUtils.dpToPx(10.0F);
        // The default padding matches the initial state, where arrowAtBottom is false and the
        // arrow is on top.
        setPadding(padding, padding + arrowHeight, padding, padding);
        AnimationSet hide = new AnimationSet(true);
        hide.addAnimation(new AlphaAnimation(1.0F, 0.0F));
        hide.setDuration(300);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // The fade only changes how the view is drawn. The view leaves the layout only
                // here, when the fade ends.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSetHide = hide;
    }

    /**
     * Offset in px from the layout's left edge. Out-of-range values are clamped in onDraw, not
     * here.
     */
    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    void setArrowAtBottom(boolean arrowAtBottom) {
        this.arrowAtBottom = arrowAtBottom;
        int padding = ScreenUtils.dpToPx(10.0F);
        if (arrowAtBottom) {
            setPadding(padding, padding, padding, padding + arrowHeight);
        } else {
            setPadding(padding, padding + arrowHeight, padding, padding);
        }
        invalidate();
    }

    public void playGuideAnimation() {
        // A positive toY moves the view 4 dp down over 600 ms. REVERSE with INFINITE brings it
        // back and repeats until the animation is cleared or replaced.
        TranslateAnimation floating = new TranslateAnimation(0, 0, 0, ScreenUtils.dpToPx(4.0F));
        floating.setDuration(600);
        floating.setRepeatCount(Animation.INFINITE);
        floating.setRepeatMode(Animation.REVERSE);
        startAnimation(floating);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Keeps the arrow's base, which spans look ± arrowHeight, off the rounded corners.
        // Example: width 200, arrowHeight 18, cornerRadius 12 allows 30 to 170, so a lookPosition
        // of 350 becomes 170. If the view is narrower than 2 × (arrowHeight + cornerRadius), max
        // returns the lower bound.
        float look = Math.max(arrowHeight + cornerRadius, Math.min(lookPosition, width - arrowHeight - cornerRadius));
        path.reset();
        if (arrowAtBottom) {
            // The box stops arrowHeight above the bottom, leaving a strip for the arrow.
            rect.set(0, 0, width, height - arrowHeight);
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            // The triangle's base lies on the box's bottom edge and its tip touches the view's
            // bottom edge.
            path.moveTo(look - arrowHeight, height - arrowHeight);
            path.lineTo(look, height);
            path.lineTo(look + arrowHeight, height - arrowHeight);
        } else {
            rect.set(0, arrowHeight, width, height);
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            path.moveTo(look - arrowHeight, arrowHeight);
            path.lineTo(look, 0);
            path.lineTo(look + arrowHeight, arrowHeight);
        }
        // Closes the triangle's sub-path. The box and the arrow are then filled together by one
        // drawPath.
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
