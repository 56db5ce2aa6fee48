/*
 * Lays the tab views out in a row and draws beneath them a drawable indicator and a thin border
 * across the full width. SlidingTabLayout feeds it the pager's left page and scroll offset through
 * onViewPagerPageChanged, which triggers a redraw. onDraw uses those two values to centre the
 * indicator under the selected title, or to slide it towards the next title while the offset is
 * above zero. The colour setters switch between a caller-supplied TabColorizer and the default
 * colour arrays, and the most recent call wins.
 */
package com.sina.weibo.xianzhi.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

class SlidingTabStrip extends LinearLayout {
    public static final String TAG = "SlidingTabStrip";

    /**
     * Both values are in pixels; the indicator is placed above the border plus this margin.
     */
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = ScreenUtils.dpToPx(0.5f);
    private static final int BOTTOM_BORDER_COLOR = ResourceUtil.getColor2(R.color.f5);

    private static final int INDICATOR_COLOR = ResourceUtil.getColor2(R.color.ew);
    private static final int INDICATOR_MARGIN_BOTTOM = ScreenUtils.dpToPx(2.0f);
    private static final Drawable INDICATOR_DRAWABLE = ResourceUtil.getDrawable2(R.drawable.gb);

    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = ScreenUtils.dpToPx(0.0f);
    private static final int DEFAULT_DIVIDER_COLOR = ResourceUtil.getColor2(R.color.b);

    private final int mDefaultBottomBorderColor;
    private final Paint mBottomBorderPaint;

    private final Paint mDividerPaint;
    private final float mDividerHeight;

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SlidingTabStrip.DefaultTabColorizer mDefaultTabColorizer;

    private boolean showIndicator;
    private final Drawable indicatorDrawable;
    private int indicatorWidth;
    private int indicatorHeight;
    private Rect indicatorRect;

    SlidingTabStrip(Context context) {
        this(context, true);
    }

    SlidingTabStrip(Context context, boolean showIndicator) {
        this(context, null, showIndicator);
    }

    SlidingTabStrip(Context context, AttributeSet attrs, boolean showIndicator) {
        super(context, attrs);
        // A LinearLayout with no background skips onDraw by default, so this is needed for the
        // indicator and border to appear.
        setWillNotDraw(false);

        this.showIndicator = showIndicator;

        mDefaultBottomBorderColor = setColorAlpha(BOTTOM_BORDER_COLOR);
        mDefaultTabColorizer = new SlidingTabStrip.DefaultTabColorizer();
        mDefaultTabColorizer.indicatorColors = new int[]{setColorAlpha(INDICATOR_COLOR)};
        mDefaultTabColorizer.dividerColors = new int[]{setColorAlpha(DEFAULT_DIVIDER_COLOR)};

        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

        indicatorDrawable = INDICATOR_DRAWABLE;
        // The indicator keeps the drawable's own size; only its position changes as the pager
        // scrolls.
        indicatorWidth = indicatorDrawable.getIntrinsicWidth();
        indicatorHeight = indicatorDrawable.getIntrinsicHeight();

        mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth(DEFAULT_DIVIDER_THICKNESS_DIPS);

        indicatorRect = new Rect();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Setting plain colours removes any custom colorizer, so the default colorizer is used from
     * then on.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.dividerColors = colors;
        invalidate();
    }

    /**
     * position is the left page and positionOffset is the fraction, from 0 to 1, moved towards the
     * next page.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f));
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer
                : mDefaultTabColorizer;

        // Indicator below the current selection
        if (childCount > 0) {
            View startView = getChildAt(mSelectedPosition);
            int indicatorStartMargin = 0;
            int indicatorEndMargin = 0;
            // getCompoundDrawables returns left, top, right and bottom drawables; the left and
            // right icons, plus their padding, are excluded so the indicator centres on the text.
            // A 40 px left icon with 8 px padding gives a start margin of 48.
            if (startView instanceof TextView) {
                int paddings = ((TextView) startView).getCompoundDrawablePadding();
                Drawable[] drawables = ((TextView) startView).getCompoundDrawables();

                if (drawables[0] == null) {
                    indicatorStartMargin = 0;
                } else {
                    indicatorStartMargin = paddings + drawables[0].getBounds().width();
                }
                if (drawables[2] == null) {
                    indicatorEndMargin = 0;
                } else {
                    indicatorEndMargin = paddings + drawables[2].getBounds().width();
                }
            }
            int selectedTitleLeft = startView.getLeft() + startView.getPaddingLeft() + indicatorStartMargin;
            int selectedTitleRight = startView.getRight() - startView.getPaddingRight() - indicatorEndMargin;
            int selectedTitleWidth = (startView.getWidth() - startView.getPaddingLeft() - startView.getPaddingRight() - indicatorStartMargin - indicatorEndMargin);
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            int left, right;
            // The indicator slides only when there is a next tab to move towards; otherwise it
            // stays centred under the selected title.
            if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                // Place the indicator partway between the tabs
                View nextTitle = getChildAt(mSelectedPosition + 1);
                int nextIndicatorStartMargin = 0, nextIndicatorEndMargin = 0;
                if (nextTitle instanceof TextView) {
                    int paddings = ((TextView) nextTitle).getCompoundDrawablePadding();
                    Drawable[] drawables = ((TextView) nextTitle).getCompoundDrawables();

                    if (drawables[0] == null) {
                        nextIndicatorStartMargin = 0;
                    } else {
                        nextIndicatorStartMargin = paddings + drawables[0].getBounds().width();
                    }
                    if (drawables[2] == null) {
                        nextIndicatorEndMargin = 0;
                    } else {
                        nextIndicatorEndMargin = paddings + drawables[2].getBounds().width();
                    }
                }
                int nextTitleLeft = nextTitle.getLeft() + nextTitle.getPaddingLeft() + nextIndicatorStartMargin;
                int nextTitleRight = nextTitle.getRight() - nextTitle.getPaddingRight() - nextIndicatorEndMargin;
                int[] position = calculatePosition(selectedTitleLeft, selectedTitleRight, nextTitleLeft, nextTitleRight);
                left = position[0];
                right = position[1];
            } else {
                // Centres the indicator's width under the title: a title spanning 100 to 300 with
                // a 40 px indicator gives 180 to 220.
                left = selectedTitleLeft + (selectedTitleWidth - indicatorWidth) / 2;
                right = selectedTitleRight - (selectedTitleWidth - indicatorWidth) / 2;
            }
            new StringBuilder("mSelectionOffset:").append(mSelectionOffset);
            indicatorRect.left = left;
            // The indicator's bottom edge sits INDICATOR_MARGIN_BOTTOM above the bottom border.
            indicatorRect.top = height - BOTTOM_BORDER_THICKNESS_DIPS - INDICATOR_MARGIN_BOTTOM - indicatorHeight;
            indicatorRect.right = right;
            indicatorRect.bottom = height - BOTTOM_BORDER_THICKNESS_DIPS - INDICATOR_MARGIN_BOTTOM;

            // The bounds are computed even when the indicator is hidden; only the drawing is
            // skipped.
            if (showIndicator) {
                indicatorDrawable.setBounds(indicatorRect);
                indicatorDrawable.draw(canvas);
            }
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - BOTTOM_BORDER_THICKNESS_DIPS, getWidth(), height, mBottomBorderPaint);
    }

    /**
     * Both edges move by the same amount, (rightEnd - rightStart) * offset, so the indicator keeps
     * its width. For titles at 100–300 and 300–500, a 40 px indicator and offset 0.5: leftStart is
     * 180, rightStart 220 and rightEnd 420, giving 280 to 320. A negative offset leaves both
     * values at 0.
     */
    private int[] calculatePosition(int startLeft, int startRight, int endLeft, int endRight) {
        final int[] position = new int[2];
        int marginStartDiff = (startRight - startLeft - indicatorWidth) / 2;
        int marginEndDiff = (endRight - endLeft - indicatorWidth) / 2;
        int leftStart = startLeft + marginStartDiff;
        int rightStart = startRight - marginStartDiff, rightEnd = endRight - marginEndDiff;

        if (mSelectionOffset >= 0) {
            new StringBuilder("calculatePosition 0:").append(mSelectionOffset);
            final int left = (int) (leftStart + (rightEnd - rightStart) * mSelectionOffset);
            final int right = (int) ((rightEnd - rightStart) * mSelectionOffset + rightStart);

            position[0] = left;
            position[1] = right;
        }
        return position;
    }

    /**
     * Rebuilds the colour from its four channels, which gives back the same ARGB value.
     */
    private static int setColorAlpha(int color) {
        int alpha = Color.alpha(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * ratio is the weight of color1, and alpha is dropped, so the result is always opaque. For
     * white over black at ratio 0.25, each channel is 63.75, truncated to 63.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Colours repeat in a cycle by position: with two colours, position 3 uses index 1. An empty
     * array throws ArithmeticException, because of the modulo by zero.
     */
    private static final class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] indicatorColors;
        int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }
    }
}
