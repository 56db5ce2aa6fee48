/*
 * Persists an action log through its own saveToPrefs using the application context, and for
 * ActionLogType instances hands the extra string to ActLogParser together with an
 * insertion-ordered map. getActLogCache reads back every entry of the private "actlog" preferences
 * file.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.actionlog.ActLogParser;
import com.sina.weibo.xianzhi.sdk.actionlog.ActionLog;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.ActionLogType;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class ActLogUtils {

	public static void logAction(final ActionLog actionLog) {
		final Context applicationContext = AppContext.application;
		actionLog.saveToPrefs(applicationContext);
		actionLog.toString();

		if (actionLog instanceof ActionLogType) {
			final String containerId = actionLog.getUicode();
			final String cardId = actionLog.getPuicode();
			final String extraDataString = actionLog.getExtra();

			final LinkedHashMap<String, String> meta = new LinkedHashMap<String, String>();
			if (!TextUtils.isEmpty(containerId)) {
			}
			if (!TextUtils.isEmpty(cardId)) {
			}
			// Only a non-empty extra string is parsed; null or "" skips ActLogParser entirely.
			if (!TextUtils.isEmpty(extraDataString)) {
				ActLogParser.parse(extraDataString, meta);
			}
		}
	}
	
	public static HashMap<String,?> getActLogCache() {
    	// Requires AppContext.application to be set before the first call.
    	SharedPreferences pre = AppContext.application.getSharedPreferences("actlog", Context.MODE_PRIVATE);
    	return (HashMap<String, ?>) pre.getAll();
	}

}
