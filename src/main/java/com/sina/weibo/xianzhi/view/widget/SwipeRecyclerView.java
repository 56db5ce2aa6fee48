package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ag;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;

public class SwipeRecyclerView extends RecyclerView {

  private boolean isEditing = false;

  public int lastRecommendPosition = 0;

  public SwipeRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Installed in both constructors so the default animator is replaced from the start.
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
    // This throws ClassCastException unless the adapter set is a BaseListAdapter. A null adapter
    // comes back as null.
    return (BaseListAdapter) super.getAdapter();
  }

  public void setSelection(int position) {
    // Same as setSelectionFromTop with offset 0. The request is dropped unless the layout manager
    // is a LinearLayoutManager.
    smoothScrollToPositionFromTop(position, 0, 0);
  }

  public int getFirstVisiblePosition() {
    RecyclerView.h manager = getLayoutManager();
    // -1 means no LinearLayoutManager is attached. GridLayoutManager extends LinearLayoutManager,
    // so it is covered.
    if (manager != null && manager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
      return linearLayoutManager.j();
    }
    return -1;
  }

  public int getLastVisiblePosition() {
    RecyclerView.h manager = getLayoutManager();
    if (manager != null && manager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
      return linearLayoutManager.l();
    }
    return -1;
  }

  public int getTotalItemCount() {
    // A layout manager must be set first, otherwise this throws NullPointerException.
    return getLayoutManager().u();
  }

  public int getCount() {
    return super.getAdapter().a();
  }

  private boolean mItemsCanFocus;

  public void setItemsCanFocus(boolean itemsCanFocus) {
    mItemsCanFocus = itemsCanFocus;
    // Passing true only records the flag. It does not undo the blocked focusability left by an
    // earlier false.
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
    itemDecoration = new DividerDecoration(getContext(), sizeVal, colorRes);
    // Each call adds another decoration, and getDivider returns only the latest one.
    addItemDecoration(itemDecoration);
  }

  public void setDividerHeight(int dpValue) {
  }

  public void addHeaderView(View view) {
    // Ignored when the adapter is not a HeaderFooterListAdapter.
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mHeaderView = view;
    }
  }

  public void removeHeaderView() {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mHeaderView = null;
      adapter.observable.b();
    }
  }

  public void setFooterView(View view) {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mFooterView = view;
    }
  }

  public void removeFooterView(View view) {
    if (getAdapter() instanceof HeaderFooterListAdapter) {
      HeaderFooterListAdapter adapter = (HeaderFooterListAdapter) getAdapter();
      adapter.mFooterView = null;
      adapter.observable.b();
    }
  }

  public int getHeaderViewsCount() {
    // Always 0, whatever header the adapter holds.
    return 0;
  }

  public int getFooterViewsCount() {
    return 0;
  }

  public void setSelectionFromTop(int pos, int off) {
    smoothScrollToPositionFromTop(pos, off, 0);
  }

  /**
   * duration is not used. Positioning happens only with a LinearLayoutManager.
   */
  public void smoothScrollToPositionFromTop(int pos, int off, int duration) {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
      manager.e(pos, off);
      // The 1px scroll down and the 1px scroll back up cancel out, so the net offset is unchanged.
      smoothScrollBy(0, 1);
      smoothScrollBy(0, -1);
    }
  }

  public void scrollToPositionWithOffset(int pos, int off) {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
      manager.e(pos, off);
    }
  }

  public static interface OnCheckChangeListener {

  }

  /**
   * Every hook below returns false or does nothing.
   */
  private static final class NoOpItemAnimator extends ag {

    @Override
    public void a() {
    }

    @Override
    public boolean a(w viewHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
      return false;
    }

    @Override
    public boolean a(w viewHolder) {
      return false;
    }

    @Override
    public boolean a(w oldHolder, w newHolder, int fromLeft, int fromTop, int toLeft,
        int toTop) {
      return false;
    }

    @Override
    public boolean b(w holder) {
      return false;
    }

    @Override
    public void c(w item) {
    }

    @Override
    public void d() {
    }

    @Override
    public boolean b() {
      return false;
    }
  }
}
