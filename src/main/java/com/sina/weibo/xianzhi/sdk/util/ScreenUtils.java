/*
 * Measures the display, status bar and content area in pixels and converts between dp and px using
 * LoginChecker.density. Width, content height and status bar height are cached in static fields,
 * with 0 meaning not yet measured; screen height is measured on every call.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ScreenUtils {

	public static int getScreenWidth(final Context context) {
		if (screenWidthCache <= 0) {
			final DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(dm);
			screenWidthCache = dm.widthPixels;
		}
		return screenWidthCache;
	}

	public static int getScreenHeight(final Context context) {
		final DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getContentHeight(final Context context) {
		if (contentHeight <= 0) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
			// When a smart bar is reported, its height is subtracted, for example 1920 - 144 =
			// 1776.
			if (hasSmartBar()) {
				int smartBarHeight = getSmartBarHeight(context);
				contentHeight = mDisplayMetrics.heightPixels - smartBarHeight;
			} else {
				contentHeight = mDisplayMetrics.heightPixels;
			}
		}
		return contentHeight;
	}

	private static boolean hasSmartBar() {
		try {
			Method method = Build.class.getMethod("hasSmartBar");
			// getMethod throws when the method is missing, so reaching this line means Build
			// declares it and the result is true.
			return null != method;
		} catch (Exception e) {
			return false;
		}
	}

	private static int getSmartBarHeight(Context context) {
		int smartHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("mz_action_button_min_height");
			// The field holds a resource id, read through reflection and converted to pixels; any
			// failure leaves the height at 0.
			int height = Integer.parseInt(field.get(obj).toString());
			smartHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smartHeight;
	}

	public static int getStatusBarHeight(final Context context) {
		if (statusBarHeight <= 0) {
			final int resourceId = context.getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			// A failed lookup leaves the value at 0, so the next call looks again.
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	public static int screenHeightCache = 0;

	private static int contentHeight = 0;

	private static int screenWidthCache = 0;

	private static int statusBarHeight = 0;
	
	public static int dpToPx(final float dp) {
		// Adding 0.5 before truncation rounds to nearest for positive input: density 3 and 1.5 dp
		// give 4.5 + 0.5, which truncates to 5 px.
		return (int) (LoginChecker.density * dp + 0.5f);
	}

	public static int pxToDp(final float px) {
		// Example: 10 px at density 3 gives 3.33 + 0.5, truncated to 3 dp.
		return (int) (px / LoginChecker.density + 0.5f);
	}

	public static int getDimenPixelOffset(final Context context, int resId) {
		return context.getResources().getDimensionPixelOffset(resId);
	}

}
