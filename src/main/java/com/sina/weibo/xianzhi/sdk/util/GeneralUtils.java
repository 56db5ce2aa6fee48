/*
 * Small helpers: posting a tip through ToastManager's handler, clearing view references held by
 * the input method service, a type-aware emptiness test, and compact count formatting with the 万
 * unit.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sina.weibo.xianzhi.sdk.widget.TipPostRunnable;
import com.sina.weibo.xianzhi.sdk.widget.ToastManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * 常见工具类方法集合
 */
public final class GeneralUtils {

	/**
	 * Toast提示消息
	 */
	public static void showTipMessage(final String message) {
		ToastManager toastManager = ToastManager.getInstance();
		// Null or empty messages are dropped; otherwise the tip is posted to the handler rather
		// than shown on the calling thread.
		if (!TextUtils.isEmpty(message)) {
			toastManager.handler.post(new TipPostRunnable(toastManager, message));
		}
	}

	/**
	 * 清除InputMethodManager中仍指向该context的View引用，避免内存泄漏
	 */
	public static void fixInputMethodLeak(final Context context) {
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// Private InputMethodManager fields read by reflection; a field whose view belongs to this
		// context is set to null.
		String[] arr = { "mCurRootView", "mServedView", "mNextServedView" };
		for (String param : arr) {
			try {
				Field f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}

				Object obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					if (v_get.getContext() == context) {
						f.set(imm, null);
					} else {
						// A view from another context stops the scan, leaving the remaining fields
						// untouched.
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isNotEmpty(Object s) {
		return !isEmpty2(s);
	}

	/**
	 * Null is empty; Uri, CharSequence, Collection, Map and arrays are empty when they hold
	 * nothing; any other object is never empty.
	 */
	public static boolean isEmpty2(Object s) {
		if (s == null) {
			return true;
		}

		if (s instanceof Uri) {
			return s.toString().length() == 0;
		}
		if (s instanceof CharSequence) {
			return ((CharSequence) s).length() == 0;
		}
		if (s instanceof Collection<?>) {
			return ((Collection<?>) s).isEmpty();
		}
		if (s instanceof Map<?, ?>) {
			return ((Map<?, ?>) s).isEmpty();
		}

		Class<?> clazz = s.getClass();
		if (clazz.isArray()) {
			return Array.getLength(s) == 0;
		}
		return false;
	}

	/**
	 * 格式千转换为万单位
	 */
	public static String formatCount(int originNumber) {
		// Examples: 9999 gives "9999"; 12345 gives 1.2345, rounded to one decimal as "1.2万"; 20000
		// gives "2万" once the trailing .0 is cut; 999999 rounds up to "100万"; 1000000 and above
		// give "100万+"; negative input lands in the 万 branch.
		String result = "";
		if (originNumber >= 0 && originNumber < 10000) {
			result = String.valueOf(originNumber);
		} else if (originNumber < 1000000) {
			int digits = 1;
			double temp = 1.0 * originNumber / 10000;
			double multiply = Math.pow(10, digits);

			temp *= multiply;
			temp = Math.round(temp);
			temp /= multiply;
			String strTemp = String.valueOf(temp);
			if (strTemp.endsWith(".0")) {
				strTemp = strTemp.substring(0, strTemp.length() - 2);
			}
			result = strTemp + "万";
		} else {
			result = "100万+";
		}
		return result;
	}
}
