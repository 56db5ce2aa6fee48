package com.sina.weibo.xianzhi.discover;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ab;
import android.support.v7.widget.x;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class DiscoverSnapHelper extends x {

	private static final String TAG = DiscoverSnapHelper.class.getSimpleName();

	private ab helper;

	private Context context;

	public DiscoverSnapHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Both values are zero when layoutManager.e() is false. Otherwise only the first is set: the
	 * helper's measure of the target minus 20dp.
	 */
	@Override
	public final int[] a(RecyclerView.h layoutManager, View targetView) {
		int[] out = new int[2];
		if (layoutManager.e()) {
			out[0] = getOrientationHelper(layoutManager).a(targetView) - ScreenUtils.dpToPx(20.0F);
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
	private ab getOrientationHelper(RecyclerView.h layoutManager) {
		if (helper == null) {
			helper = ab.a(layoutManager);
		}
		return helper;
	}
	/**
	 * Returns null when no child exists. If layoutManager.e() is false, or the manager is not a
	 * LinearLayoutManager, it also returns null.
	 */
	@Override
	public final View a(RecyclerView.h layoutManager) {
		View snapView = null;
		if (layoutManager.e()) {
			ab helper = getOrientationHelper(layoutManager);
			if (layoutManager instanceof LinearLayoutManager) {
				int count = layoutManager.p();
				if (count == 0) {
					return null;
				}
				// 查询屏幕中最接近第一项item左边为20dp的view
				int startX = ScreenUtils.dpToPx(20.0F);
				int minDistance = Integer.MAX_VALUE;
				for (int i = 0; i < count; i++) {
					View child = layoutManager.e(i);
					int startPos = helper.a(child);
					int distance = Math.abs(startPos - startX);
					// The strict comparison keeps the earlier child on a tie. The first child
					// always wins the first pass.
					if (distance < minDistance) {
						snapView = child;
						minDistance = distance;
					}
				}

				// 选中第一个子view时，若最后一项已基本完整显示，则改为吸附最后一个view
				View lastView = layoutManager.e(0);
				if (lastView == snapView) {
					helper.a(lastView);
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					int firstPos = linearLayoutManager.l();
					boolean isLastItem = false;
					lastView = layoutManager.e(count - 1);
					int mid = helper.a(lastView) + helper.e(lastView) / 2;
					// isLastItem holds only when l() equals u() minus one.
					if (firstPos == layoutManager.u() - 1) {
						isLastItem = true;
					}
					// The last child replaces child 0 only if its mid point is below d() and its
					// b() value is below d() plus 10dp.
					if (isLastItem && (mid < helper.d())
							&& (helper.b(lastView) < (helper.d() + ScreenUtils
									.dpToPx(10.0F)))) {
						snapView = lastView;
					}
				}
			}
		}
		return snapView;
	}
}
