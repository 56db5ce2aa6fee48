/*
 * A RelativeLayout that acts as the guide page's enter button: it centres one bold TextView and
 * switches background, text colour, label and clickability according to a selection count.
 * Colours, title size and both backgrounds come from styled attributes with bundled fallbacks,
 * read once in the constructor before the title view is built. Callers drive it through
 * updateState, and it also holds a follow-count listener that they can set and read back.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.AttrResources;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

/**
 * <p>
 *     用户引导页的进入APP按钮
 * </p>
 */
public class EnterAPPButton extends RelativeLayout {

    /**
     * Created in createTitleView, so it stays null until the constructor has finished reading the
     * attributes.
     */
    private TextView textView;

    /**
     * 标题的字体颜色
     */
    private int notCanclickTitleColor;
    private int canClickTitleColor;

    /**
     * The last count passed to updateState.
     */
    private int count;

    /**
     * 标题的大小
     */
    private int titleFontSize;

    /**
     * 不可点击状态下背景Drawable
     */
    public Drawable notCanClickBgDrawable;

    /**
     * 可点击状态下背景Drawable
     */
    public Drawable canClickBgDrawable;


    /**
     * Both shorter constructors chain into the three-argument one, so every path reads the
     * attributes and builds the title.
     */
    public EnterAPPButton(Context context) {
        this(context, null);
    }

    public EnterAPPButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterAPPButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResources.Styleable.EnterAPPButton, defStyleAttr, 0);

        // Styleable indices: 4 is the title size (18dp fallback), 1 and 3 are the two text
        // colours, 0 and 2 are the two backgrounds. getDimensionPixelSize already returns whole
        // pixels.
        titleFontSize = typedArray.getDimensionPixelSize(4, ScreenUtils.dpToPx(18.0F));
        canClickTitleColor = typedArray.getColor(1, ResourceUtil.getColor2(R.color.login_userguide_bottom_canclick_text_color));
        notCanclickTitleColor = typedArray.getColor(3, ResourceUtil.getColor2(R.color.login_userguide_bottom_notcanclick_text_color));

        // A missing drawable attribute yields null, so each background then falls back to a
        // bundled corner shape.
        notCanClickBgDrawable = typedArray.getDrawable(2);
        if (notCanClickBgDrawable == null) {
            notCanClickBgDrawable = ResourceUtil.getDrawable2(R.drawable.bg_btn_gray_corner);
        }

        canClickBgDrawable = typedArray.getDrawable(0);
        if (canClickBgDrawable == null) {
            canClickBgDrawable = ResourceUtil.getDrawable2(R.drawable.bg_btn_dark_corner);
        }
        typedArray.recycle();

        // This must come after the reads above, because createTitleView uses titleFontSize and
        // notCanclickTitleColor.
        createTitleView();
    }

    /**
     * 创建标题文字
     */
    private void createTitleView() {
        textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The size is already in pixels, so unit PX keeps it from being scaled a second time as
        // sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        // The title starts in the not-clickable colour, and no label is set until the first
        // updateState call.
        textView.setTextColor(notCanclickTitleColor);
        // 加粗
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(textView, layoutParams);
    }

    /**
     * Three is the threshold. A count of 2 gives the grey, unclickable look with the "choose at
     * least 3" prompt, while 3 or more makes the button clickable with the dark background and the
     * enter label.
     */
    public void updateState(int count) {
        if (count >= 3) {
            setClickable(true);
            setBackground(canClickBgDrawable);
            textView.setTextColor(canClickTitleColor);
            textView.setText("进入鲜知");
        } else {
            setClickable(false);
            setBackground(notCanClickBgDrawable);
            textView.setTextColor(notCanclickTitleColor);
            textView.setText("请至少选择3个主题");
        }

        this.count = count;
    }

    /**
     * 关注数改变回调接口
     */
    public interface OnFollowingCountChangedListener{
        void onFollowingCountChanged(int followingCount);
    }

    /**
     * Only stored and returned by the getter; nothing in this class calls it.
     */
    public OnFollowingCountChangedListener onFollowingCountChangedListener;

    public void setOnFollowingCountChangedListener(
            OnFollowingCountChangedListener onFollowingCountChangedListener) {
        this.onFollowingCountChangedListener = onFollowingCountChangedListener;
    }

    public OnFollowingCountChangedListener getOnFollowingCountChangedListener() {
        return onFollowingCountChangedListener;
    }
}
