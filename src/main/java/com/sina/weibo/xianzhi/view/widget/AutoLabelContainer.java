/*
 * A ViewGroup that lays its children out left to right, wrapping to a new line when the next child
 * would pass the available width, and builds tappable single-line text labels from strings.
 * onMeasure groups the children into lines and stores each line's views and tallest height in two
 * parallel lists; onLayout places children row by row from those lists, so it relies on the most
 * recent measure pass. Label style comes from styled attributes with built-in defaults, and a tap
 * reports the label's text to the registered listener.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoLabelContainer extends ViewGroup {

    private static final int LABEL_FONT_SIZE = 15;//标签字体大小
    private static final int LABEL_FONT_COLOR = ResourceUtil.getColor2(R.color.f8);//标签字体颜色

    private static final int LABEL_VERTICAL_PADDING = ScreenUtils.dpToPx(8.0F);//标签垂直内边距
    private static final int LABEL_HORIZONTAL_PADDING = ScreenUtils.dpToPx(12.0F);//标签水平内边距
    private static final int LABEL_VERTICAL_MARGIN = ScreenUtils.dpToPx(5.0F);//标签外边距
    private static final int LABEL_HORIZONTAL_MARGIN = ScreenUtils.dpToPx(4.0F);//标签外边距

    /**
     * Filled by onMeasure and read by onLayout, one entry per line, matched by index with
     * mLineViews.
     */
    private List<Integer> mLineHeight = new ArrayList<Integer>();
    private List<List<View>> mLineViews = new ArrayList<List<View>>();

    /**
     * Label style values read once in the constructor and applied only to labels made later by
     * addLabels; changing them does not restyle existing labels.
     */
    protected int labelTextSize;
    protected int labelTextColor;
    protected int labelVerticalPadding;
    protected int labelHorizontalPadding;
    protected int labelVerticalMargin;
    protected int labelHorizontalMargin;

    private OnWordClickListener onWordsClickListener;

    /**
     * 标签点击回调
     */
    public interface OnWordClickListener {
        void onWordClick(String word);
    }

    public void setOnWordsClickListener(OnWordClickListener listener) {
        this.onWordsClickListener = listener;

    }

    public AutoLabelContainer(Context context) {
        this(context, null);
    }

    public AutoLabelContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLabelContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These numeric indexes must match the order of the AutoLabelContainer styleable array;
        // each attribute missing from XML falls back to its constant, the text size after
        // converting 15sp to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.AutoLabelContainer, defStyle, 0);
        // 按样式属性索引读取
        labelTextSize = typedArray.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_FONT_SIZE, context.getResources().getDisplayMetrics()));
        labelTextColor = typedArray.getColor(1, LABEL_FONT_COLOR);
        labelVerticalPadding = typedArray.getDimensionPixelSize(6, LABEL_VERTICAL_PADDING);
        labelHorizontalPadding = typedArray.getDimensionPixelSize(4, LABEL_HORIZONTAL_PADDING);
        labelVerticalMargin = typedArray.getDimensionPixelSize(5, LABEL_VERTICAL_MARGIN);
        labelHorizontalMargin = typedArray.getDimensionPixelSize(3, LABEL_HORIZONTAL_MARGIN);
        typedArray.recycle();
    }

    /**
     * @param widthMeasureSpec  控件的宽度测量模式和大小
     * @param heightMeasureSpec 控件的高度测量模式和大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by this call is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 列表清空
        mLineViews.clear();
        mLineHeight.clear();

        // 当前已使用的宽度
        int mLineWidthUsed = 0;
        // 存储每行高度中的最大值
        int mLineHeightUsed = 0;

        // 获取宽高的测量模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 最后根据子View的宽高来设置控件的宽高，初始为0
        int width = 0;
        int height = 0;

        int childCount = getChildCount();

        // 记录行内子View列表
        List<View> lineViews = new ArrayList<View>();

        // 始终测量子View并分行，根据该逻辑重新测量宽高。
        // 当测量模式全为EXACTLY时，直接以MeasureSpec的大小为准
        for (int i = 0; i < childCount; i++) {
            // Each child is measured against the container's full specs, with the container's
            // padding not subtracted here or in the line math, and must carry MarginLayoutParams
            // or the cast below throws.
            View childView = getChildAt(i);
            // 测量子View
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            //拿子View的参数来强转成父View的参数。
            MarginLayoutParams childParams = (MarginLayoutParams) childView.getLayoutParams();
            // 计算子View所占的宽度和高度
            int childWidth = childView.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;

            // 如果已使用的宽度加上当前子View宽度大于控件的最大宽度时，就开始换行
            if ((mLineWidthUsed + childWidth) > widthSize) {

                // 更新最大使用宽度
                width = Math.max(mLineWidthUsed, widthSize);
                // 更新已使用高度
                height += mLineHeightUsed;
                // 将当前行的LineHeight添加到列表中
                mLineHeight.add(mLineHeightUsed);
                // 将行内子View列表添加到总的列表中
                mLineViews.add(lineViews);
                // 清空行内View列表, 并将当前子View添加进去
                lineViews = new ArrayList<View>();
                // Example: with widthSize 300 and children 120, 120 and 100 wide including
                // margins, used width goes 120, 240, then 340 passes 300, so the third child opens
                // a second line here. Any wrap sets width to at least widthSize, and a first child
                // wider than widthSize stores an empty line of height 0 before it.
                lineViews.add(childView);
                // 当前已使用的宽度等于当前子View的宽度，因为已开始换行
                mLineWidthUsed = childWidth;
                mLineHeightUsed = childHeight;
            } else {//按行添加

                // 最大行内高度
                mLineHeightUsed = Math.max(mLineHeightUsed, childHeight);
                // 更新行内已使用宽度
                mLineWidthUsed += childWidth;
                // 将当前子View添加到行内
                lineViews.add(childView);
            }
            // 当遍历到最后一个时
            if (i == childCount - 1) {
                // The last child closes the open line, since no later child reaches the wrap
                // branch; with no children the lists stay empty and the computed size is 0 by 0.
                width = Math.max(mLineWidthUsed, width);
                height += mLineHeightUsed;
                mLineHeight.add(mLineHeightUsed);
                mLineViews.add(lineViews);
            }
        }
        // Only when both specs are EXACTLY do their sizes win; otherwise the computed size is used
        // even if it exceeds an AT_MOST limit.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * @param changed 是否被改变
     * @param l       左边距
     * @param t       上边距
     * @param r       右边距
     * @param b       下边距
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 行数
        int lineCount = mLineViews.size();

        // Positions start at 0, so the container's padding is not applied.
        int lineX = 0;
        int lineY = 0;

        // 遍历每一行子View列表
        for (int i = 0; i < lineCount; i++) {
            // 第i行View列表的高度
            int lineHeight = mLineHeight.get(i);
            List<View> lineViews = mLineViews.get(i);

            // 遍历每行View列表
            int len = lineViews.size();
            // Each line restarts at the left edge, and children sit at the line's top plus their
            // own top margin.
            lineX = 0;
            int aLeft = 0;
            int aTop = 0;
            int aWidth = 0;
            int aHeight = 0;
            for (int j = 0; j < len; j++) {
                View childView = lineViews.get(j);
                // 子View的LayoutParams
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                // 设置行内子View的位置
                aLeft = params.leftMargin + lineX;
                aTop = params.topMargin + lineY;
                // aWidth and aHeight hold the right and bottom edges, not sizes.
                aWidth = aLeft + childView.getMeasuredWidth();
                aHeight = aTop + childView.getMeasuredHeight();

                childView.layout(aLeft, aTop, aWidth, aHeight);

                // 更新行内左边位置
                lineX += childView.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }

            // 更新下一行的顶部位置
            lineY += lineHeight;
        }
    }

    //使子元素使用MarginLayoutParams
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives XML-inflated children MarginLayoutParams so their margins are parsed and the casts
        // in measure and layout hold.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Appends one label per string after any existing children and removes nothing, so a second
     * call shows both sets; null or empty lists add nothing.
     */
    public void addLabels(List<String> labels) {
        // 添加View
        if (labels == null || labels.size() == 0) return;
        for (final String label : labels) {
            TextView textView = new TextView(getContext());
            textView.setText(label);
            // The tag keeps the full label text, which the click handler reads even when the shown
            // text is ellipsized past 10 ems.
            textView.setTag(label);
            textView.setTextColor(labelTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(labelHorizontalMargin, labelVerticalMargin, labelHorizontalMargin, labelVerticalMargin);
            textView.setPadding(labelHorizontalPadding, labelVerticalPadding, labelHorizontalPadding, labelVerticalPadding);
            textView.setLayoutParams(lp);
            textView.setSingleLine();
            textView.setMaxEms(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackground(ResourceUtil.getDrawable2(R.drawable.bd));


            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Labels with an empty tag are ignored, and taps before a listener is set do
                    // nothing.
                    if (onWordsClickListener != null && v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
                        onWordsClickListener.onWordClick(v.getTag().toString());
                    }
                }
            });
            // Each addView requests a new layout, which reruns onMeasure and rebuilds the line
            // lists.
            addView(textView);
        }
    }
}
