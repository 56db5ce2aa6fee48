/*
 * Records ad page views and reads them back per position. recordPv hands a PvRecordTask to a
 * handler, a new thread or the calling thread, and raises the AdInfo display count at once. In one
 * transaction, the task writes an adpv row, increments the adcache display counter and, when a
 * user is known, increments that day's pvcount. clearPv deletes a position's history, and
 * getPvTimes groups the stored view times by ad id.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.AdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPvDao extends BaseDao {
	
	private volatile static AdPvDao instance;

	public static AdPvDao getInstance(Context context) {
		if (instance == null) {
			synchronized (AdPvDao.class) {
				if (instance == null) {
					instance = new AdPvDao(context);
				}
			}
		}
		return instance;
	}
	
	private AdPvDao(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected final String getTableName() {
		return "adpv";
	}

	/**
	 * The write goes through AdUtil.saveDBType: posted to delayHandler, run on a new thread, or
	 * run inline. In Handler mode with a null handler nothing is stored. A null ad does nothing.
	 */
	public final synchronized void recordPv(String uid, String posId, AdInfo ad, Handler delayHandler) {
		try {
			if (ad != null) {
				switch (AdUtil.saveDBType) {
					case Handler:
						if(delayHandler != null) {
							delayHandler.post(new PvRecordTask(uid, posId, ad.adId));
						}
						break;
					case Thread:
						new Thread(new PvRecordTask(uid, posId, ad.adId)).start();
						break;
					default:
						new PvRecordTask(uid, posId, ad.adId).run();
						break;
				}
				// The in-memory count rises as soon as the write is dispatched, even if the task
				// later fails or is dropped for lack of a handler, so it can run ahead of the
				// stored counter.
				ad.currentDisplayCount = ad.currentDisplayCount + 1;
			}
		} catch (Exception ex) {
			AdLog.logError("recordPvAd", ex);
		}
	}
	
	/**
	 * Captures the ids at dispatch time, so the deferred write does not read the AdInfo object
	 * later.
	 */
	final class PvRecordTask implements Runnable {		
		private String uid;
		private String posId;
		private String adId;
		public PvRecordTask(String uid, String posId, String adId) {
			this.uid = uid;
			this.posId = posId;
			this.adId = adId;
		}
		@Override
		public final void run() {
			Cursor cursor = null;
			try {
				// All writes share one transaction. Any exception skips setTransactionSuccessful,
				// so endTransaction rolls back the adpv row and the counter update together.
				getDatabase().beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("posid", posId);
				cv.put("adid", adId);
				cv.put("pvtime", System.currentTimeMillis());
				cv.put("isupload", 0);
				getDatabase().insert("adpv", null, cv);
				getDatabase().execSQL(
						"update adcache set currentdisplaycount=currentdisplaycount+1 where posid=? and adid=?",
								new String[] { posId, adId });
				if (!TextUtils.isEmpty(uid)) { // 有用户时，更新当日已有的pv计数
					// The date key is formatted in the device's default time zone, and it must
					// match the addate strings already stored.
					String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					cv = new ContentValues();
					cv.put("uid", uid);
					cv.put("posid", posId);
					cv.put("adid", adId);
					cv.put("addate", dateStr);
					
					cursor = getDatabase().query("addaycount", 
							new String[] { "pvcount" },
							"uid=? and posid=? and adid=? and addate=?",
							new String[] { uid, posId, adId, dateStr }, null, null, null);
					// Only an existing day row is incremented: pvcount is read and written back
					// plus one through AdCacheStore.update2. If no row exists for this user,
					// position, ad and date, nothing is inserted.
					if (cursor.moveToNext()) {
						cv.put("pvcount", cursor.getInt(0) + 1);
						AdCacheStore.getInstance(context.getApplicationContext()).update2(cv,
								"uid=? and posid=? and adid=? and addate=?",
								new String[] { uid, posId, adId, dateStr });
					}
				}
				
				getDatabase().setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				getDatabase().endTransaction();
				closeCursor(cursor);
			}
		}
	}

	public final synchronized void clearPv(String posId) {
		try {
			getDatabase().execSQL("delete from adpv where posid=?", new String[] { posId });
		} catch (Exception ex) {
			AdLog.logError("clearPvAd", ex);
		}
	}
	

	public final synchronized Map<String, List<Long>> getPvTimes(String posIds) {
		Map<String, List<Long>> m = new HashMap<String, List<Long>>();
		// posIds is a comma-separated list, and each piece becomes one bound argument. For
		// example, "a,b" yields two arguments, so the selection from PosIdSelection needs one
		// placeholder per element.
		String[] posIdArr = posIds.split(",");
		String selection = PosIdSelection.buildPosIdSelection(posIdArr);
		Cursor cursor = null;
		try {
			StringBuilder rawSql = new StringBuilder();
			rawSql.append("select adid,pvtime from adpv");
			rawSql.append(" where " + selection);
			
			cursor = rawQuery2(rawSql.toString(), posIdArr);
			while (cursor.moveToNext()) {
				String adid = cursor.getString(cursor.getColumnIndex("adid"));
				// Times are stored in milliseconds and returned in whole seconds; 1500 ms becomes
				// 1.
				long time = cursor.getLong(cursor.getColumnIndex("pvtime"))/ 1000;
				if(m.containsKey(adid)) {
					List<Long> ls = m.get(adid);
					ls.add(time);
				} else {
					List<Long> ls = new ArrayList<Long>();
					ls.add(time);
					m.put(adid, ls);
				}
			}
		} catch (Exception e) {
			AdLog.logError("getAdPvOfPos", e);
		} finally {
			closeCursor(cursor);
		}
		return m;
	}
}
