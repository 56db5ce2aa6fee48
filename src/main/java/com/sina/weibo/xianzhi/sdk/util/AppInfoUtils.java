/*
 * Reads and caches package, build and manifest metadata for the running app, and checks installed
 * packages and foreground state. Version code, version name, the two from values and the WebView
 * user agent are filled lazily into static fields on first use, each with its own unfilled
 * sentinel. Lookups read AppContext.application, which must be set before they are called.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.weibo.xianzhi.sdk.AppContext;

import java.util.List;

/**
 * App相关信息工具类
 */
public final class AppInfoUtils {
	/**
	 * 读取版本号
	 */
	public static int getVersionCode() {
		// 0 is the unfilled sentinel: if the package lookup fails the field stays 0 and the next
		// call retries. The local variable shadows the field, hence the qualified assignment
		// below.
		if (versionCode == 0) {
			final Context context = AppContext.application;
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException nnfe) {
			}
			AppInfoUtils.versionCode = versionCode;
		}
		return versionCode;
	}

	/**
	 * 读取手机型号
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 设备信息：厂商、型号、系统版本
	 */
	public static String getDeviceInfo(Context context) {
		// Example: manufacturer acme, model X1 and release 9 give "acme__X1__android9".
		return android.os.Build.MANUFACTURER + "__" + android.os.Build.MODEL + "__android" + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 读取版本名称
	 */
	public static String getVersionName() {
		// Once filled, the name is not reread; a failed lookup stores "", which also stops further
		// retries.
		if (versionName == null) {
			final Context context = AppContext.application;
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
			}
			AppInfoUtils.versionName = versionName;
		}
		return versionName;
	}

	/**
	 * 读取from_id
	 */
	public static String getXianzhiFrom() {
		if (xianzhiFrom == null) {
			xianzhiFrom = readMetaData(AppContext.application, "XIANZHI_FROM");
			// The first character of the manifest value is dropped before caching, so a value
			// "x123" is cached as "123".
			xianzhiFrom = xianzhiFrom.substring(1);
		}
		return xianzhiFrom;
	}

	/**
	 * 读取from_id
	 */
	public static String getWeiboFrom() {
		if (weiboFrom == null) {
			weiboFrom = readMetaData(AppContext.application, "WEIBO_FROM");
			// Same rule as getXianzhiFrom: the leading character of the WEIBO_FROM value is
			// dropped.
			weiboFrom = weiboFrom.substring(1);
		}
		return weiboFrom;
	}

	private static String readMetaData(final Context context, final String meteDataName) {
		String metadata = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns null when the package lookup fails or the key is absent from the meta-data
			// bundle.
			metadata = appInfo.metaData.getString(meteDataName);
		} catch (PackageManager.NameNotFoundException nnfe) {
		}
		return metadata;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		// Any exception from the lookup, not only a missing package, makes the answer false.
		boolean returnValue = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			returnValue = true;
		} catch (Exception exception) {
			returnValue = false;
		}
		return returnValue;
	}

	public static String getUserAgent(Context context) {
		try {
			// "android" doubles as the unfilled marker: a WebView is built to read the real
			// string, and if that throws, "android" is returned and the next call tries again.
			if (TextUtils.equals(userAgent, "android")) {
				userAgent = new WebView(context).getSettings().getUserAgentString();
			}
		} catch (Throwable throwable) {
		}
		return userAgent;
	}

	/**
	 * 判断app是否在前台
	 */
	public static boolean isAppInForeground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			// Foreground means a process named exactly like the package with
			// IMPORTANCE_FOREGROUND; a null process list gives false.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance 
						 == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	private static int versionCode = 0;

	private static String versionName = null;

	private static String xianzhiFrom;

	private static String weiboFrom;

	private static String userAgent = "android";

}
