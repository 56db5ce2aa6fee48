/*
 * A RecyclerView that offers ListView-style calls: selection by position, first and last visible
 * positions, header and footer views, and dividers. The constructors install an item animator that
 * finishes every change at once, so inserts, removals and updates appear without animation. Header
 * and footer calls write straight into HeaderFooterListAdapter fields and only act when that
 * adapter is set. Scrolling and visibility helpers work only with a LinearLayoutManager, which
 * includes grids; otherwise they do nothing or return -1.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;

public class SwipeRecyclerView extends RecyclerView {

  /**
   * Only stored and returned here; it does not change touch or layout handling in this class.
   */
  private boolean isEditing = false;

  public int lastRecommendPosition = 0;

  public SwipeRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both constructors take attrs, and each installs the no-op animator so item changes apply
    // immediately.
    setItemAnimator(new NoOpItemAnimator());
  }

  public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setItemAnimator(new NoOpItemAnimator());
  }

  public boolean isEditing() {
    return isEditing;
  }

  public void setEditing(boolean isEditing) {
    this.isEditing = isEditing;
  }

  public void onItemSelectChanged(View view, boolean isSelected) {
  }

  public void setOnCheckChangeListener(OnCheckChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  private OnCheckChangeListener changeListener;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public BaseListAdapter getAdapter() {
    // The cast throws ClassCastException if any adapter other than a BaseListAdapter is set; a
    // null adapter passes through as null.
    return (BaseListAdapter) super.getAdapter();
  }

  public void setSelection(int position) {
    // Delegates to smoothScrollToPositionFromTop with offset 0, which jumps to the item rather
    // than animating the scroll.
    smoothScrollToPositionFromTop(position, 0, 0);
  }

  public int getFirstVisiblePosition() {
    RecyclerView.LayoutManager manager = getLayoutManager();
    // GridLayoutManager extends LinearLayoutManager, so grids are covered; a staggered grid or a
    // missing manager returns -1.
    if (manager != null && manager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
      return linearLayoutManager.findFirstVisibleItemPosition();
    }
    return -1;
  }

  public int getLastVisiblePosition() {
    RecyclerView.LayoutManager manager = getLayoutManager();
    if (manager != null && manager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
      return linearLayoutManager.findLastVisibleItemPosition();
    }
    return -1;
  }

  public int getTotalItemCount() {
    // Needs a layout manager to be set. The count comes from the layout manager, whereas getCount
    // reads the adapter.
    return getLayoutManager().getItemCount();
  }

  public int getCount() {
    // Calling super.getAdapter() skips the BaseListAdapter cast; with no adapter set this throws
    // NullPointerException.
    return super.getAdapter().getItemCount();
  }

  private boolean mItemsCanFocus;

  public void setItemsCanFocus(boolean itemsCanFocus) {
    mItemsCanFocus = itemsCanFocus;
    // Passing true only records the flag; it does not undo an earlier FOCUS_BLOCK_DESCENDANTS.
    if (!itemsCanFocus) {
      setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
  }

  public boolean getItemCanFocus() {
    return mItemsCanFocus;
  }

  private DividerDecoration itemDecoration;

  public DividerDecoration getDivider() {
    return itemDecoration;
  }

  public void setDivider(int colorRes, int sizeVal) {
    // Each call adds one more decoration and leaves earlier ones attached, while getDivider
    // returns only the latest. Note that DividerDecoration takes size before color.
    itemDecoration = new DividerDecoration(getContext(), sizeVal, colorRes);
    addItemDecoration(itemDecoration);
  }

  public void setDividerHeight(int dpValue) {
  }

  public void addHeaderView(View view) {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mHeaderView = view;
      adapter.notifyDataSetChanged();
    }
  }

  public void removeHeaderView() {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mHeaderView = null;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Unlike the header methods, this does not call notifyDataSetChanged.
   */
  public void setFooterView(View view) {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mFooterView = view;
    }
  }

  /**
   * The view argument is not compared, so any footer is cleared.
   */
  public void removeFooterView(View view) {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mFooterView = null;
      adapter.notifyDataSetChanged();
    }
  }

  public int getHeaderViewsCount() {
    // Always 0, whether or not a header view is set on the adapter.
    return 0;
  }

  public int getFooterViewsCount() {
    return 0;
  }

  public void setSelectionFromTop(int pos, int off) {
    smoothScrollToPositionFromTop(pos, off, 0);
  }

  public void smoothScrollToPositionFromTop(int pos, int off, int duration) {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
      // Jumps straight to the position; the duration argument is not used.
      manager.scrollToPositionWithOffset(pos, off);
      // The 1-pixel smooth scroll down and back up cancel each other out, so the net offset stays
      // at off.
      smoothScrollBy(0, 1);
      smoothScrollBy(0, -1);
    }
  }

  public void scrollToPositionWithOffset(int pos, int off) {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
      manager.scrollToPositionWithOffset(pos, off);
    }
  }

  public static interface OnCheckChangeListener {

  }

  /**
   * No animation: every change is reported finished at once, and nothing is left pending.
   */
  private static final class NoOpItemAnimator extends SimpleItemAnimator {

    @Override
    public void runPendingAnimations() {
    }

    @Override
    public boolean animateMove(ViewHolder viewHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
      // Each animate call reports its change finished at once and returns false, so RecyclerView
      // has no pending work to run.
      dispatchMoveFinished(viewHolder);
      return false;
    }

    @Override
    public boolean animateRemove(ViewHolder viewHolder) {
      dispatchRemoveFinished(viewHolder);
      return false;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
        int toTop) {
      // The old holder is finished as the old item. The new holder is finished separately only
      // when it is a different object, so the same holder is never finished twice.
      dispatchChangeFinished(oldHolder, true);
      if (newHolder != null && newHolder != oldHolder) {
        dispatchChangeFinished(newHolder, false);
      }
      return false;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
      dispatchAddFinished(holder);
      return false;
    }

    @Override
    public void endAnimation(ViewHolder item) {
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
      return false;
    }
  }
}
