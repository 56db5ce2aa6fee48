/*
 * Formats durations and elapsed times as text, compares dates by month and day, and turns a clock
 * time into today's timestamp.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	private static final String TAG = TimeUtils.class.getSimpleName();

	public static String formatDuration(long millisecond) {
		// Example: 3725000 ms is 3725 s, giving "01:02:05"; under an hour only minutes and seconds
		// show, so 65000 ms gives "01:05".
		int second = (int) (millisecond / 1000);
		int s = second % 60;
		int m = (second / 60) % 60;
		int h = second / 3600;
		String result;
		if (h == 0) {
			result = String.format("%02d:%02d", m, s);
		} else {
			result = String.format("%02d:%02d:%02d", h, m, s);
		}
		return result;
	}

	public static boolean isDifferentDay(final Date a, final Date b) throws ParseException {
		// Only month and day are compared, so the same date in different years counts as the same
		// day.
		final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		final boolean isSameDay = TextUtils.equals(sdf.format(a), sdf.format(b));
		return !isSameDay;
	}

	/**
	 * 格式化一段时间间隔
	 */
	public static String formatTimeAgo(final long millis) {
		long timeGap = millis / 1000;
		String formatTime;
		// Positive input under a second gets this text; 0 or negative input falls through to the
		// seconds branch.
		if (timeGap <= 0 && millis > 0) { // 一秒内
			formatTime = "不足1秒";
		} else if (timeGap < 60) {// 一分钟内
			formatTime = timeGap + "秒";// 1分钟内
		} else if ((timeGap = timeGap / 60) < 60) {// 一小时内
			formatTime = timeGap + "分钟";
		} else if (timeGap / 60 < 24) {// 一天内
			formatTime = timeGap / 60 + "小时";
		} else {
			final int days = (int) (timeGap / 60 / 24);
			formatTime = String.valueOf(days) + "天前";
		}
		return formatTime;
	}

	/**
	 * Joins today's date with a time such as "08:30".
	 */
	public static Long parseTodayTime(String time) throws ParseException {
		Date date = new Date();
		String s = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		// The time must match HH:mm or parsing throws; "08:30" yields today's 08:30 in the default
		// time zone as epoch milliseconds.
		return sdf.parse(s + " " + time).getTime();
	}
}
