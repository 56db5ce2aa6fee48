/*
 * Draws a pinned section header over a RecyclerView. getItemOffsets reserves headerHeight above
 * the item that isHotSectionStart accepts. onDrawOver renders a view from createHeaderView as a
 * bitmap into that gap and keeps it at the top once the item scrolls past. getHeaderTitle returns
 * one title for position 0 and another for every other position. onDrawOver skips position 0 and
 * any child whose title matches the previous child's, so one header is drawn per run of equal
 * titles.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private int headerHeight = ScreenUtils.dpToPx(42.f);
    private Context context;
    /**
     * With the value 1, adapter position 0 is treated as part of the header area and gets no
     * header drawn for it.
     */
    protected int headerStartPosition = 1;

    public StickyHeaderDecoration(Context context){
        this.context = context;
    }
    @Override public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();

        int childCount = parent.getChildCount();
        int left = 0;
        // The header width stops short of the right padding and the scrollbar; drawing starts at x
        // = 0 regardless of left padding.
        int right = parent.getWidth() - parent.getPaddingRight() - parent.getScrollBarSize();

        String prevTitle = null;
        for(int  i = 0; i < childCount; i++) {
            View child =  parent.getChildAt(i);
            int posion = parent.getChildAdapterPosition(child);

            // 第 0 条处于 header 区域，过滤
            if(posion == 0 && headerStartPosition == 1) {
                continue;
            }
            // 获取 header title
            String header = getHeaderTitle(posion);
            // 如果获取不到 header title，或者前后两个 title 一致，继续
            if(header == null ||
                    TextUtils.equals(header, prevTitle)) {
                prevTitle = header;
                continue;
            }

            // header 高度与当前 view top 值中的较大者
            int firstHeaderTop = Math.max(headerHeight, child.getTop());
            int childBottom = child.getBottom();
            // 根据不同 title 绘制不同样式 header
            View headerView = createHeaderView(posion);
            // A null view ends the whole drawing pass, not just this child.
            if(headerView == null) {
                return;
            }
            headerView.setDrawingCacheEnabled(true);
            // Measured exactly to the drawable width and laid out headerHeight tall, so the
            // drawing cache holds a full-size bitmap.
            headerView.measure(View.MeasureSpec.makeMeasureSpec(right, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, right, headerHeight);
            headerView.buildDrawingCache();

            Bitmap drawingCache = headerView.getDrawingCache();
            // By default the header ends at the pinned line: with headerHeight 126px, a child at
            // top 300 gets its header from 174 to 300, and a child scrolled to top -50 gets it
            // from 0 to 126.
            float position = firstHeaderTop;
            // When the next item starts a different title and this child's bottom is above the
            // pinned line, the header ends at the child's bottom and slides up with it instead of
            // staying pinned.
            if(posion + 1 < itemCount) {
                String nextTitle = getHeaderTitle(posion + 1);
                if(!header.equals(nextTitle) && childBottom < firstHeaderTop) {
                    // 让当前的 header 跟随滚动初现
                    position = childBottom;
                }
            }
            c.drawBitmap(drawingCache, left, position - headerHeight, null);
            prevTitle = header;
        }
    }
    // 获取每个 header 的 title
    public String getHeaderTitle(int position) {
        return position == 0? "header" : "热门评论";
    }
    // 创建 header view
    public View createHeaderView(int position) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.aw, null);
        ((TextView)headerView.findViewById(R.id.q_)).setText(getHeaderTitle(position));
        return headerView;
    }

    // 返回该位置是否为热门评论区的起始位置（位置 1）
    public boolean isHotSectionStart(int position) {
        return position == 1;
    }

    /**
     * Only the item at position 1 gets the extra top offset; that gap is where the header shows
     * before any scrolling.
     */
    @Override public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = parent.getChildAdapterPosition(view);
        if(isHotSectionStart(adapterPosition)) {
            outRect.top = headerHeight ;
        }
    }
}
