/*
 * Tracks per-ad link tips in adlinktips. allowLinkTips marks an ad as allowed and inserts its row
 * if it is absent, recordLinkTips increments its link_count, clearLinkTips zeroes every count, and
 * getLinkTipsCounts reads all counts into a map keyed by ad id. Rows are created only by
 * allowLinkTips, so counting for an ad starts only once it has been allowed.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weibo.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库层面支持多个AdLinkTips对象
 */
public class AdLinkTipsDao extends BaseDao {
	
	private volatile static AdLinkTipsDao instance;
	
	public static AdLinkTipsDao getInstance(Context context) {
		if(instance == null) {
			synchronized (AdLinkTipsDao.class) {
				if(instance == null) {
					instance = new AdLinkTipsDao(context);
				}
			}
		}
		return instance;
	}
	
	private AdLinkTipsDao(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected final String getTableName() {
		return "adlinktips";
	}
	
	public final void allowLinkTips(String adId) {
		Cursor cursor = null;
		try {
			// Runs as one transaction: it reads the ad's row, then updates allow_display only when
			// it is not already 1, or else inserts a new row whose link_count starts at the
			// default 0. On an exception, the transaction ends without being marked successful and
			// rolls back.
			getDatabase().beginTransaction();
			cursor = getDatabase().query("adlinktips", null, "adid=?", new String[]{adId}, null, null, null);
			ContentValues cv = new ContentValues();
			cv.put("adid", adId);
			cv.put("allow_display", 1);
			// Only the first matching row is checked. If several rows share an adid, the update
			// still rewrites all of them.
			if(cursor != null && cursor.moveToFirst()) {
				if(cursor.getInt(cursor.getColumnIndex("allow_display")) != 1) {
					getDatabase().update("adlinktips", cv, "adid=?", new String[]{adId});
				}
			} else {
				getDatabase().insert("adlinktips", null, cv);
			}
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			AdLog.logError("linkAd", e);
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
			getDatabase().endTransaction();
		}
	}
	
	public final synchronized void clearLinkTips() {
		try {
			getDatabase().execSQL("update adlinktips set link_count=0");
		} catch (Exception e) {
			AdLog.logError("clearLinkTips", e);
		}
	}
	
	public final synchronized void recordLinkTips(String adId) {
		try {
			// An adId that has no row matches nothing, so the call has no effect.
			getDatabase().execSQL("update adlinktips set " 
					+ "link_count=link_count+1 "
					+ "where adid=?",
					new String[]{adId});
		} catch (Exception e) {
			AdLog.logError("recordLinkTips", e);
		}
	}
	
	public final synchronized Map<String, Integer> getLinkTipsCounts() {
		Map<String, Integer> m = new HashMap<String, Integer>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().query("adlinktips", null, null, null, null, null, null);
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String adId = cursor.getString(cursor.getColumnIndex("adid"));
					int count = cursor.getInt(cursor.getColumnIndex("link_count"));
					// If several rows share one adid, the last row read overwrites the earlier
					// counts.
					m.put(adId, count);
				}
			}
		} catch (Exception e) {
			AdLog.logError("getLinkTipsCounts", e);
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		return m;
	}

}
