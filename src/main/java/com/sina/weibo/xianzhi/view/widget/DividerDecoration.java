/*
 * Lays out gaps between RecyclerView items by setting per-item offsets in getItemOffsets; no
 * drawing is done here, and the color only goes into a Paint. For list orientations each item
 * except the last gets a trailing gap. For the grid case, two static helpers decide whether a cell
 * sits on the bottom or right edge, so the outer edge gets no gap. Both helpers take the span
 * count and item count from getItemOffsets, and each one reads the layout manager again itself.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * <br/>Description:
 * 基于RecyclerView的添加分割线，添加原理是使用ItemDecoration的getItemOffset实现。
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Chooses the gap that getItemOffsets applies: a bottom gap for VERTICAL, a right gap for
   * HORIZONTAL, and per-cell grid gaps for any other value.
   */
  private int orientation = LinearLayoutManager.VERTICAL;

  private Paint dividerPaint;//分割线paint

  /**
   * Gap in pixels, because it goes straight into the offset rect; the constructor replaces the
   * default of 5.
   */
  private int dividerSize = 5;// 分割线宽度


  public DividerDecoration(Context context, int size, int colorResId) {
    orientation = LinearLayoutManager.VERTICAL;
    dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The third constructor argument is a color resource ID, not a color value; it is resolved
    // here through the context's resources.
    dividerPaint.setColor(context.getResources().getColor(colorResId));
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerSize = size;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    // 获取当前布局管理器
    RecyclerView.LayoutManager lm = parent.getLayoutManager();
    // Stays -1 for managers that are not grids; the edge helpers only do their modulo math inside
    // the grid branches, so -1 is never used there.
    int spanCount = -1;
    if (lm instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) lm;
      spanCount = layoutManager.getSpanCount();
    } else
    if (lm instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) lm;
      spanCount = layoutManager.getSpanCount();
    }

    int count = parent.getAdapter().getItemCount();//获取item总数
    // Uses the layout position of the view, not its adapter position, to decide whether this is
    // the last item.
    int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();// 获取当前 pos
    if (orientation == LinearLayoutManager.VERTICAL) {
      // 最后一条 item 不添加末尾分割线
      if (childPosition != count - 1) {
        outRect.set(0, 0, 0, dividerSize);
      }
    } else if (orientation == LinearLayoutManager.HORIZONTAL) {
      // 最后一条 item 不添加末尾分割线
      if (childPosition != count - 1) {
        outRect.set(0, 0, dividerSize, 0);
      }
    } else {
      // Grid cells normally get a right gap and a bottom gap. A bottom-edge cell drops the bottom
      // gap, a right-edge cell drops the right gap, and the bottom-right corner cell gets neither.
      if (isBottomEdge(parent, childPosition, spanCount, count) && isRightEdge(parent, childPosition, spanCount, count)) {
        outRect.set(0, 0, 0, 0);
      } else if (isBottomEdge(parent, childPosition, spanCount, count)) {
        outRect.set(0, 0, dividerSize, 0);
      } else if (isRightEdge(parent, childPosition, spanCount, count)) {
        outRect.set(0, 0, 0, dividerSize);
      } else {
        outRect.set(0, 0, dividerSize, dividerSize);
      }
    }
  }

  /**
   * 计算是否右侧边
   *
   * @param parent
   *         RecyclerView
   * @param pos
   *         pos
   * @param spanCount
   *         列数
   * @param childCount
   *         数量
   * @return true 右侧边
   */
  private static boolean isRightEdge(RecyclerView parent, int pos, int spanCount,
      int childCount) {
    // In vertical grids the right edge is every spanCount-th position: with spanCount 3 that is
    // positions 2, 5, 8 and so on. In horizontal staggered grids the spans stack downward, so the
    // right edge is the final group of items instead.
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
        return true;
      }
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
          return true;
        }
      } else {
        // Strips the final partial or full group off the count. With 10 items and spanCount 3, 10
        // % 3 = 1 gives 9, so only position 9 is in the last group. With 9 items the remainder is
        // 0, so 3 is removed, giving 6, and positions 6 to 8 match.
        childCount = childCount - (childCount % spanCount != 0 ? childCount % spanCount : spanCount);
        if (pos >= childCount) {// 如果是最后一行，则不需要绘制右边
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 计算是否底边
   *
   * @param parent
   *         RecyclerView
   * @param pos
   *         pos
   * @param spanCount
   *         列数
   * @param childCount
   *         数量
   * @return true 底边边
   */
  private static boolean isBottomEdge(RecyclerView parent, int pos, int spanCount,
      int childCount) {
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      // The same last-group calculation as the right-edge check: any position at or past the
      // trimmed count is in the bottom row of a vertical grid.
      childCount = childCount - (childCount % spanCount != 0 ? childCount % spanCount : spanCount);
      if (pos >= childCount) {// 如果是最后一行，则不需要绘制底部
        return true;
      }
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      // StaggeredGridLayoutManager 且纵向滚动
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        childCount = childCount - (childCount % spanCount != 0 ? childCount % spanCount : spanCount);
        if (pos >= childCount) {// 如果是最后一行，则不需要绘制底部
          return true;
        }
        // StaggeredGridLayoutManager 且横向滚动
      } else {
        // When a staggered grid scrolls horizontally its spans stack vertically, so every
        // spanCount-th position ends a column at the bottom.
        if ((pos + 1) % spanCount == 0) {// 如果是最后一行，则不需要绘制底部
          return true;
        }
      }
    }
    return false;
  }
}
