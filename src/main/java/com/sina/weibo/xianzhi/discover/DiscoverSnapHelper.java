package com.sina.weibo.xianzhi.discover;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class DiscoverSnapHelper extends LinearSnapHelper {

	private static final String TAG = DiscoverSnapHelper.class.getSimpleName();

	private OrientationHelper helper;

	private Context context;

	public DiscoverSnapHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Both values are zero when layoutManager.canScrollHorizontally() is false. Otherwise only the first is set: the
	 * helper's measure of the target minus 20dp.
	 */
	@Override
	public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		int[] out = new int[2];
		if (layoutManager.canScrollHorizontally()) {
			out[0] = getOrientationHelper(layoutManager).getDecoratedStart(targetView) - ScreenUtils.dpToPx(20.0F);
			out[1] = 0;
		} else {
			out[0] = 0;
			out[1] = 0;
		}
		return out;
	}

	/**
	 * Built once from the first layout manager passed and reused for every later call.
	 */
	private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
		if (helper == null) {
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		return helper;
	}
	/**
	 * Returns null when no child exists. If layoutManager.canScrollHorizontally() is false, or the manager is not a
	 * LinearLayoutManager, it also returns null.
	 */
	@Override
	public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
		View snapView = null;
		if (layoutManager.canScrollHorizontally()) {
			OrientationHelper helper = getOrientationHelper(layoutManager);
			if (layoutManager instanceof LinearLayoutManager) {
				int count = layoutManager.getChildCount();
				if (count == 0) {
					return null;
				}
				// 查询屏幕中最接近第一项item左边为20dp的view
				int startX = ScreenUtils.dpToPx(20.0F);
				int minDistance = Integer.MAX_VALUE;
				for (int i = 0; i < count; i++) {
					View child = layoutManager.getChildAt(i);
					int startPos = helper.getDecoratedStart(child);
					int distance = Math.abs(startPos - startX);
					// The strict comparison keeps the earlier child on a tie. The first child
					// always wins the first pass.
					if (distance < minDistance) {
						snapView = child;
						minDistance = distance;
					}
				}

				// 选中第一个子view时，若最后一项已基本完整显示，则改为吸附最后一个view
				View lastView = layoutManager.getChildAt(0);
				if (lastView == snapView) {
					helper.getDecoratedStart(lastView);
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					int firstPos = linearLayoutManager.findLastVisibleItemPosition();
					boolean isLastItem = false;
					lastView = layoutManager.getChildAt(count - 1);
					int mid = helper.getDecoratedStart(lastView) + helper.getDecoratedMeasurement(lastView) / 2;
					// isLastItem holds only when the last visible position is the last item.
					if (firstPos == layoutManager.getItemCount() - 1) {
						isLastItem = true;
					}
					// The last child replaces child 0 only if its mid point is below the end after padding and
					// its decorated end is below that plus 10dp.
					if (isLastItem && (mid < helper.getEndAfterPadding())
							&& (helper.getDecoratedEnd(lastView) < (helper.getEndAfterPadding() + ScreenUtils
									.dpToPx(10.0F)))) {
						snapView = lastView;
					}
				}
			}
		}
		return snapView;
	}
}
