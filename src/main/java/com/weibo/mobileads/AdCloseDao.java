/*
 * Records ad closes and counts recent ones per position. recordClose appends a timestamped row to
 * adclose, bumps the matching adcache close counter and increments the in-memory AdInfo count.
 * getCloseCount scans adclose for one position and counts the closes that fall inside a time
 * window. Both methods synchronize on the shared singleton.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weibo.mobileads.model.AdInfo;

public class AdCloseDao extends BaseDao {
	
	private volatile static AdCloseDao instance;

	public static AdCloseDao getInstance(Context context) {
		if (instance == null) {
			synchronized (AdCloseDao.class) {
				if (instance == null) {
					instance = new AdCloseDao(context);
				}
			}
		}
		return instance;
	}
	
	private AdCloseDao(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected final String getTableName() {
		return "adclose";
	}

	public final synchronized void recordClose(String posId, AdInfo ad) {
		try {
			// A null ad writes nothing. Any exception is swallowed, so a failure is silent. The
			// insert and the counter update run as separate statements, so a failure in the update
			// can leave the adclose row without the matching counter increment.
			if (ad != null) {
				ContentValues cv = new ContentValues();
				cv.put("posid", posId);
				cv.put("adid", ad.adId);
				cv.put("closetime", System.currentTimeMillis());
				insert2(cv);
				
				execSqlWithArgs("update adcache set currentclosecount=currentclosecount+1 where posid=? and adid=?",
						new String[] {posId, ad.adId });
				
				ad.currentCloseCount = ad.currentCloseCount + 1;
			}
		} catch (Exception ex) {
		}
	}
	
	public final synchronized int getCloseCount(String posId, long maxInterval) {
		int count = 0;
		if(maxInterval > 0) {
			long currentTime =  System.currentTimeMillis();
			Cursor cursor = null;
			try {
				StringBuilder querySql = new StringBuilder();
				querySql.append("select closetime from adclose");
				querySql.append(" where posid=?");
				cursor = rawQuery2(querySql.toString(), new String[]{posId});
				while (cursor.moveToNext()) {
					long closeTime = cursor.getLong(cursor.getColumnIndex("closetime"));
					long deltaTime = currentTime - closeTime;
					// Counts only closes that are strictly in the past and no older than
					// maxInterval milliseconds. With maxInterval 60000, a close 30000 ms ago
					// counts, while one at the same millisecond or 61000 ms ago does not.
					if(deltaTime <= maxInterval && deltaTime > 0) {
						count++; 
					}
				}
			} catch (Exception ex) {
			} finally {
				closeCursor(cursor);
			}
			
		}
		return count;
	}
	
}
