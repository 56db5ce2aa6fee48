/*
 * Error logging that, only while the enabled flag is set, hands a write task to the shared
 * logger's executor and also sends the message and throwable to Android's log.
 */
package com.weibo.mobileads.util;

import android.util.Log;

/**
 * 
 * 广告日志工具类
 *
 */
public final class AdLog {
	
	private static boolean enabled = false ;
	
	private static boolean verbose = false;
	
	public static void logError(String paramString, Throwable paramThrowable) {
		if(enabled){
		AdLogger localAdLogger = AdLogger.getInstance();
		localAdLogger.executor.execute(new LogWriteTask(localAdLogger,
				"WBAd", paramString));
		Log.e("WBAd", paramString, paramThrowable);
		}
	}
}
