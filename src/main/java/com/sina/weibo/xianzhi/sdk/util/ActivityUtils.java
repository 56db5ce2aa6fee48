/*
 * Starts or finishes activities with a chosen window transition, and inspects the top running task
 * through ActivityManager. Each start or finish call is followed by overridePendingTransition,
 * which only takes effect right after startActivity or finish, so the order inside each helper
 * matters. Most helpers return silently for a null activity, and the two task checks use the
 * application context held in AppContext.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.AppResources;

import java.util.List;

/**
 * Activity相关工具类
 */
public final class ActivityUtils {
	public static void startActivityWithoutAnim(final Activity activity,
			final Intent intent) {
		if (activity == null) {
			return;
		}
		activity.startActivity(intent);
		// Passing 0 for both animations turns the transition off.
		activity.overridePendingTransition(0, 0);
	}

	public static void startActivityWithInAnim(final Activity activity,
			final Intent intent) {
		if (activity == null) {
			return;
		}
		final int enterAnim = AppResources.AnimRes.activity_start_in, exitAnim = AppResources.AnimRes.activity_start_out;
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void startActivityForResultWithInAnim(final Activity activity,
			final Intent intent, final int requestCode) {
		if (activity == null) {
			return;
		}
		final int enterAnim = AppResources.AnimRes.activity_start_in, exitAnim = AppResources.AnimRes.activity_start_out;
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void finishWithTranslationAnim(final Activity activity) {
		if (activity == null) {
			return;
		}
		// These resources describe the closing transition, because they are applied right after
		// finish.
		final int enterAnim = AppResources.AnimRes.activity_translation_in, exitAnim = AppResources.AnimRes.activity_translation_out;
		activity.finish();
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void startActivityWithFadeAnim(final Activity activity,
			final Intent intent) {
		// There is no null check here, so the caller must pass a live activity.
		final int enterAnim = AppResources.AnimRes.activity_fade_in, exitAnim = AppResources.AnimRes.activity_fade_out;
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 检查当前任务栈中是否最多只有一个Activity
	 */
	public static boolean isSingleActivityInTask() {
		// Only the topmost task is requested; when the system returns no task, the method answers
		// true.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) AppContext.application
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);

		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
			final int numActivities = runningTaskInfo.numActivities;
			return numActivities <= 1;
		}
		return true;
	}

	/**
	 * 检测栈顶Activity是否在本app内
	 */
	public static boolean isTopActivityInApp(final Context context) {
		// The service comes from the application context, but the package to match comes from the
		// given context, so context must be non-null. Example: a top activity in package a.b with
		// a context in a.b gives true; an empty package name or no task info gives false.
		ActivityManager am = (ActivityManager) AppContext.application.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}

		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
		if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
			ActivityManager.RunningTaskInfo taskInfo = runningTaskInfoList.get(0);
			if (taskInfo != null) {
				String pkgName = taskInfo.topActivity.getPackageName();
				if (!TextUtils.isEmpty(pkgName)) {
					return pkgName.equals(context.getPackageName());
				}
			}
		}
		return false;
	}

}
