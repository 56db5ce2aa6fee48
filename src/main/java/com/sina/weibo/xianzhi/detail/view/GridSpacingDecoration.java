/*
 * Item offsets for a seven-column grid: they spread the given spacing around each cell and add an
 * 8dp top gap above the first row.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 7;
    private int itemWidth;

    public GridSpacingDecoration(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int columnPosition = childAdapterPosition % spanCount;
        // Left shrinks and right grows by itemWidth/7 per column, so adjacent sides always sum to
        // itemWidth: itemWidth 14 gives column 0 left 14, right 2, column 1 left 12, and column 6
        // left 2, right 14.
        outRect.left = itemWidth - columnPosition * itemWidth / spanCount;
        outRect.right = (columnPosition+1) * itemWidth / spanCount;
        if (childAdapterPosition < spanCount) {
            outRect.top = ScreenUtils.dpToPx(8.0F);
        }
        outRect.bottom = itemWidth;
    }
}
