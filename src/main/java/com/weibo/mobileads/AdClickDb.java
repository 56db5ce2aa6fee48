/*
 * Records ad clicks: each click adds a timestamped row to "adclick" and bumps the click counter of
 * the ad in adcache and of its active time slot in adtimes. The "adclick" rows are the ones
 * AdCacheDb.deleteExpiredRecords later prunes to today's range.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdLog;

public class AdClickDb extends BaseDao {
	private static volatile AdClickDb instance;
	
	private AdClickDb(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AdClickDb getInstance(Context context) {
		if(instance == null) {
			synchronized (AdClickDb.class) {	
				if(instance == null) {
					instance = new AdClickDb(context);
				}
			}
		}	
		return instance;
	}

	@Override
	protected final String getTableName() {
		return "adclick";
	}

	/**
	 * 添加点击计数
	 * @param posId
	 * @param adInfo
	 */
	public final synchronized void recordClick(String posId, AdInfo adInfo){
		// A null ad records nothing.
		if(adInfo == null)
			return;
		
		try{
			ContentValues values = new ContentValues();
			values.put("posid", posId);
			values.put("adid", adInfo.adId);
			values.put("clicktime", System.currentTimeMillis());			
			// The three writes are not grouped in a transaction, so if a later one fails the
			// earlier ones stay applied.
			insert2(values);

			String sql = "update adcache set currentclickcount=currentclickcount+1 where posid=? and adid=?";
			execSqlWithArgs(sql, (Object[]) new String[]{posId, adInfo.adId});
			// In-memory counters follow each database increment, so the caller's AdInfo and its
			// slot match the stored values.
			adInfo.currentClickCount += 1;

			AdInfo.TimeSlot slot = adInfo.getActiveTime();
			// Without an active slot only the ad-level counter changes; the slot row is found by
			// posid, adid, start and end.
			if (slot != null) {
				sql = "update adtimes set currentclickcount=currentclickcount+1 where  posid=? and adid=? and start=? and end=?";
				execSqlWithArgs(sql, new Object[]{posId, adInfo.adId, slot.start, slot.end});
				slot.currentClickCount += 1;
			}
		}catch(Exception dbException){
			AdLog.logError("recordClickAd", dbException);
		}
	}
}
