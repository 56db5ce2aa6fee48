/*
 * A NestedScrollView holding a header above a ViewPager of topic feed tabs, which decides per
 * touch whether to scroll itself or let the inner feed list take the gesture. After inflation it
 * finds the first ViewPager in its tree. On each intercepted event it works out viewPagerTop, the
 * scroll offset where the pager sits 42dp below the top. It also checks whether the current tab's
 * RecyclerView has its first item at top 0. Vertical moves are kept while the header is still
 * visible, or when the list is at its top and the finger pulls down. Static helpers search view
 * trees and test whether a list or scroll view is at its top.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicPagerAdapter;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicPullFeedFragment;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.List;

public class TopicDetailScrollView extends NestedScrollView {
  private static final String TAG = TopicDetailScrollView.class.getSimpleName();

  private ViewPager viewPager;
  private LinearLayout header;
  private int lastXIntercept;
  private int lastYIntercept;

  /**
   * Recomputed on every onInterceptTouchEvent call, so it follows layout changes to the pager.
   */
  private int viewPagerTop;

  public TopicDetailScrollView(Context context) {
    super(context);
  }

  public TopicDetailScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TopicDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (getChildCount() > 0) {
      // Takes the first ViewPager in depth-first child order. If none is found, viewPager stays
      // null, scrolledToTop stays false and viewPagerTop keeps its last value.
      View child = findChildView(this, ViewPager.class);
      if (child != null) {
        viewPager = (ViewPager) child;
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean intercept = false;
    int x = (int) event.getX();
    int y = (int) event.getY();
    int scrollY = this.getScrollY();
    // true 表示到了列表的顶部，false表示还未到顶部可以滚动
    boolean scrolledToTop = false;

    if (viewPager != null) {
      // The scroll offset at which the pager's top sits 42dp below this view's top, which counts
      // as the header being scrolled away.
      viewPagerTop = viewPager.getTop() - ScreenUtils.dpToPx(42);
      int[] location = new int[2];
      viewPager.getLocationOnScreen(location);
      int currentIndex = viewPager.getCurrentItem();
      PagerAdapter adapter = viewPager.getAdapter();
      if (adapter instanceof TopicPagerAdapter) {
        // Only TopicFeedFragment and TopicPullFeedFragment are checked; for any other tab
        // scrolledToTop stays false.
        AutoPlayFeedFragment fm = ((TopicPagerAdapter) adapter).getTabFragment(viewPager, currentIndex);
        if (fm instanceof TopicFeedFragment) {
          TopicFeedFragment fragment = (TopicFeedFragment) fm;
          if (fragment.feedList != null && fragment.feedList.getRecyclerView() != null) {

            View child = fragment.feedList.getRecyclerView().getChildAt(0);// 第一个可见的view
            if (child != null) {
              int firstPosition = fragment.feedList.getRecyclerView().getChildAdapterPosition(child);
              int top = child.getTop();
              //列表中第一个可见的item位置为0并且该view的top=0，那么列表到顶部了
              if (firstPosition == 0 && top == 0) {
                scrolledToTop = true;
              }
            }
          }
        } else if (fm instanceof TopicPullFeedFragment) {
          TopicPullFeedFragment fragment = (TopicPullFeedFragment) fm;
          if (fragment.feedList != null && fragment.feedList.getRecyclerView() != null) {
            View child = fragment.feedList.getRecyclerView().getChildAt(0);// 第一个可见的view
            if (child != null) {
              int firstPosition = fragment.feedList.getRecyclerView().getChildAdapterPosition(child);
              int top = child.getTop();
              //列表中第一个可见的item位置为0并且该view的top=0，那么列表到顶部了
              if (firstPosition == 0 && top == 0) {
                scrolledToTop = true;
              }
            }
          }
        }
      }
    }

    switch (event.getAction()) {
      // There is no break here, so ACTION_DOWN falls through into default and also calls
      // super.onInterceptTouchEvent.
      case MotionEvent.ACTION_DOWN: {
        lastXIntercept = x;
        lastYIntercept = y;
      }
      default: {
        lastXIntercept = x;
        lastYIntercept = y;
        // Non-move events go to NestedScrollView's own interception, so its drag tracking starts
        // from the down event.
        intercept = super.onInterceptTouchEvent(event);
      }
      break;
      // lastXIntercept and lastYIntercept are not updated on moves, so the deltas are measured
      // from the last non-move event, usually the down event.
      case MotionEvent.ACTION_MOVE: {
        final int deltaX = x - lastXIntercept;
        final int deltaY = y - lastYIntercept;
        if (Math.abs(deltaY) > Math.abs(deltaX)) {
          //处理条件1（在viewpager的top位置，并且列表第一个可见item position=0且top=0，并且是往下拉）
          intercept = (scrollY == viewPagerTop && scrolledToTop && deltaY > 0);

          //处理条件2（scrollview的scrollY，也就是y轴的滑动值刚好在范围中间）需要分发给scrollview
          if (scrollY < viewPagerTop) {
            intercept = true;
          }

          //处理条件3（scrollview的scrollY是0且往下滑动）不拦截，交给viewpager处理
          if (scrollY == 0 && deltaY > 0) {
            intercept = false;
          }
        }
      }
      break;
    }
    return intercept;
  }


  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildView(View parent, Class<T> viewType) {
    if (!(parent instanceof ViewGroup))
      return null;

    ViewGroup group = (ViewGroup) parent;

    int count = group.getChildCount();

    for (int i = 0; i < count; i++) {
      View view = group.getChildAt(i);

      // Only the children are tested, never the parent itself; the first match in depth-first
      // order wins.
      if (viewType.isInstance(view))
        return (T) view;

      if (view instanceof ViewGroup) {
        view = findChildView(view, viewType);
        if (view != null) {
          return (T) view;
        }
      }
    }
    return null;
  }

  public static <T extends View> List<T> findChildViews(List<T> list, View parent, Class<T> viewType) {
    if (!(parent instanceof ViewGroup)) {
      return list;
    }

    ViewGroup group = (ViewGroup) parent;

    final int count = group.getChildCount();

    for (int i = 0; i < count; i++) {
      View view = group.getChildAt(i);
      // Once a view matches, its own descendants are not searched. The caller's list is filled in
      // place and also returned.
      if (viewType.isInstance(view)) {
        list.add((T) view);
      } else if (view instanceof ViewGroup) {
        findChildViews(list, view, viewType);
      }
    }
    return list;
  }

  public static boolean isScrolledToTop(RecyclerView recyclerView) {
      if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
          // NO_POSITION comes back when no item is completely visible, for example when the list
          // is empty, and that case counts as being at the top. Non-linear managers always return
          // false.
          if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
                  || ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION ) {// （没有item或者）第一个可见的item position=0
              return true;
          } else {
              return false;
          }
      }
      return false;
  }

  /**
   * 如果scrollview的滚动y值是0，当然它是滚到顶部了~~~
   */
  public static boolean isScrolledToTop(ScrollView scrollView) {
    return scrollView.getScrollY() == 0;
  }
}
