/*
 * Static read and write helpers over one shared-preferences file, reached through the application
 * context so every caller's Context maps to the same store. Writes go through apply, which updates
 * memory at once and saves to disk in the background; a missing key reads back as 0 or 0L from the
 * numeric getters.
 */
package com.weibo.mobileads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 广告Prefs工具类
 *
 */
public final class AdPrefs {
	/**
	 * apply needs API level 9, hence the annotation on each writer.
	 */
	@TargetApi(9)
	public static void putLong2(Context paramContext, String paramString,
			long paramLong) {
		getEditor(paramContext).putLong(paramString, paramLong).apply();
	}

	public static long getLong2(Context paramContext, String paramString) {
		return getPrefs(paramContext).getLong(paramString, 0L);
	}

	@TargetApi(9)
	public static void putInt2(Context paramContext, String paramString,
			int paramInt) {
		getEditor(paramContext).putInt(paramString, paramInt).apply();
	}

	public static int getInt2(Context paramContext, String paramString) {
		return getPrefs(paramContext).getInt(paramString, 0);
	}

	@TargetApi(9)
	public static void putString2(Context paramContext, String paramString1,
			String paramString2) {
		getEditor(paramContext).putString(paramString1, paramString2).apply();
	}

	/**
	 * Unlike the numeric readers, the fallback for a missing key is supplied by the caller.
	 */
	public static String getString3(Context paramContext, String paramString1,
			String paramString2) {
		return getPrefs(paramContext).getString(paramString1, paramString2);
	}

	@TargetApi(9)
	public static void putBoolean2(Context paramContext, String paramString,
			boolean paramBoolean) {
		getEditor(paramContext).putBoolean(paramString, paramBoolean).apply();
	}

	private static SharedPreferences getPrefs(Context paramContext) {
		return paramContext.getApplicationContext().getSharedPreferences(
				"weibo_ad_sdk", 0);
	}

	private static SharedPreferences.Editor getEditor(Context paramContext) {
		return getPrefs(paramContext).edit();
	}
}
