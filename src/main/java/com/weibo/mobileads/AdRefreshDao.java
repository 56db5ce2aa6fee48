/*
 * Logs refresh events per user and position into adrefresh and reads them back. recordRefresh
 * dispatches a RefreshRecordTask the same way AdPvDao dispatches page-view writes, and the task
 * inserts one timestamped row. clearRefreshCount deletes a position's rows, and getRefreshCounts
 * groups the stored times first by user id and then by position.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.AdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRefreshDao extends BaseDao {
	
	private volatile static AdRefreshDao instance;

	public static AdRefreshDao getInstance(Context context) {
		if (instance == null) {
			synchronized (AdRefreshDao.class) {
				if (instance == null) {
					instance = new AdRefreshDao(context);
				}
			}
		}
		return instance;
	}
	
	private AdRefreshDao(Context context) {
		this.context = context.getApplicationContext();
		// Falls back to the given context when getApplicationContext returns null.
		if(this.context == null) {
			this.context = context;
		}
	}

	@Override
	protected final String getTableName() {
		return "adrefresh";
	}

	/**
	 * A null uid records nothing, while an empty uid is replaced at write time. Dispatch follows
	 * AdUtil.saveDBType as in AdPvDao, and Handler mode with a null handler drops the record.
	 */
	public final synchronized void recordRefresh(Context context, String uid, String posId, Handler delayHandler) {
		try {
			if (uid != null) {
				switch (AdUtil.saveDBType) {
					case Handler:
						if(delayHandler != null) {
							delayHandler.post(new RefreshRecordTask(context, uid, posId));
						}
						break;
					case Thread:
						new Thread(new RefreshRecordTask(context, uid, posId)).start();
						break;
					default:
						new RefreshRecordTask(context, uid, posId).run();
						break;
				}
			}
		} catch (Exception ex) {
			AdLog.logError("recordRefreshCount", ex);
		}
	}
	
	final class RefreshRecordTask implements Runnable {
		/**
		 * Holds the caller's context, which is passed to AdUtil.getWeiboAid when the uid is empty.
		 */
		private Context context;
		private String uid;
		private String posId;
		public RefreshRecordTask(Context context, String uid, String posId) {
			this.uid = uid;
			this.posId = posId;
			this.context = context;
		}
		
		@Override
		public final void run() {
			try {
				ContentValues cv = new ContentValues();
				cv.put("posid", posId);
				// An empty uid is replaced when the task runs, not when it is queued, so deferred
				// tasks resolve it on the handler or worker thread.
				if(TextUtils.isEmpty(uid)) uid = AdUtil.getWeiboAid(context);
				cv.put("uid", uid);
				cv.put("refreshtime", System.currentTimeMillis());
				// A single insert, so no transaction wraps it. A failure is logged and no row is
				// written.
				insert2(cv);
			} catch (Exception ex) {
				AdLog.logError("RecordRefreshCount Error.msg:" + ex.getMessage(), ex);
			} finally {
				closeCursor(null);
			}
		}
	}
	
	public final synchronized void clearRefreshCount(String posId) {
		try {
			execSqlWithArgs("delete from adrefresh where posid=?", 
						new String[] { posId });
		} catch (Exception ex) {
			AdLog.logError("clearRefreshCount", ex);
		}
	}
	
	public final synchronized Map<String, Map<String, List<Long>>> getRefreshCounts(String posIds) {
		// Uses the same comma-split scheme as AdPvDao.getPvTimes, so "a,b" binds two arguments.
		String[] posIdArr = posIds.split(",");
		String selection = PosIdSelection.buildPosIdSelection(posIdArr);
		
		Map<String, Map<String, List<Long>>> m = new HashMap<String, Map<String, List<Long>>>();
		Cursor cursor = null;
		try {
			StringBuilder rawSql = new StringBuilder();
			rawSql.append("select uid,posid,refreshtime from adrefresh");
			rawSql.append(" where " + selection);
			
			cursor = getDatabase().rawQuery(rawSql.toString(), posIdArr);
			
			while (cursor.moveToNext()) {
				String userId 	= cursor.getString(cursor.getColumnIndex("uid"));
				String posId 	= cursor.getString(cursor.getColumnIndex("posid"));
				// Milliseconds become whole seconds, so 2500 ms is read as 2.
				long refreshTime = cursor.getLong(cursor.getColumnIndex("refreshtime")) / 1000;
				
				// Builds a map from uid to posid to times. A row for user u1 at position p1 lands
				// in m.get("u1").get("p1"), and either level is created the first time it is seen.
				if(m.containsKey(userId)) {
					Map<String, List<Long>> _m = m.get(userId);
					if(_m.containsKey(posId)) {
						_m.get(posId).add(refreshTime);
					} else {
						List<Long> ls = new ArrayList<Long>();
						ls.add(refreshTime);
						_m.put(posId, ls);
					}
				} else {
					Map<String, List<Long>> _m = new HashMap<String, List<Long>>();
					List<Long> ls = new ArrayList<Long>();
					ls.add(refreshTime);
					_m.put(posId, ls);
					m.put(userId, _m);
				}
			}
		} catch (Exception e) {
			AdLog.logError("getRreshCountOfPos", e);
		} finally {
			if(cursor != null) cursor.close();
		}
		return m;
	}
}
