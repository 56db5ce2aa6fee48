/*
 * Keeps the local cache of ad definitions in the "adcache" table and answers which cached ads may
 * be shown for a position. replaceAds writes a fresh ad list in one transaction, together with its
 * time slots (through AdTimeStore) and its click areas (in "adclickRects"). getFilteredAds reads
 * them back and drops ads that are over today's display cap, outside their begin/end window or in
 * an inactive slot. The other methods change single flags or counters on cached rows, or prune
 * statistic tables to today. Every public method is synchronized on the one shared instance, so
 * these reads and writes never interleave within this object.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.AdUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdCacheDb extends BaseDao {
	/**
	 * Built lazily by double-checked locking; volatile makes a fully built instance visible to
	 * threads that skip the lock.
	 */
	private static volatile AdCacheDb instance;

	private AdCacheDb(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no reference to
		// an Activity.
		this.context = context.getApplicationContext(); 

	}
	
	public static AdCacheDb getInstance(Context context) {
		if(instance == null) {
			synchronized (AdCacheDb.class) {	
				if(instance == null) {
					// Only the first caller's context is used; later contexts passed to
					// getInstance are ignored.
					instance = new AdCacheDb(context);
				}
			}
		}	
		return instance;
	}

	@Override
	protected final String getTableName() {
		return "adcache";
	}

	
	/**
	 * 清楚缓存广告里 posId 相同的 广告
	 * @param posId
	 */
	public final synchronized void deleteByPosId(String posId){
		try{
			// Removes every cached ad row for this position; a failure is only logged, so callers
			// cannot tell whether rows were deleted.
			delete2("posid=?", new String[]{posId});
		}catch(Exception e){
			AdLog.logError("clearAdCache", e);
		}
		
	}

	/**
	 * 删除数据库中非今天的数据，如统计数据等
	 */
	public final synchronized void deleteExpiredRecords(){
		// times[0] and times[1] bound today; when the range is unavailable nothing is pruned.
		long[] times = AdUtil.getTodayRange();
		if(times == null)
			return;
		
		try {
			// The three deletes are all-or-nothing: if any throws, setTransactionSuccessful is
			// skipped and endTransaction rolls all of them back.
			getDatabase().beginTransaction();
			execSql("delete from adclose where closetime<" + times[0] + " or closetime>" + times[1]);
			execSql("delete from adclick where clicktime<" + times[0] + " or clicktime>" + times[1]);
			// Day-count rows are kept while their date is at most one day before local now;
			// anything older is removed.
			execSql("delete from addaycount where julianday(datetime('now','localtime'))-julianday(addate)>1");
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		
	}
	
	/**
	 * 拿到所有已缓存的广告信息
	 * 
	 * @return
	 */
	public final synchronized List<AdInfo> getAllAds(){
		List<AdInfo> adInfos = new ArrayList<AdInfo>();
		Cursor cursor = null;
		try{
			cursor = query2(new String[]{"adid", "adword", "adwordid", "adurl", "allownetwork", "begintime", "endtime",
					"allowdisplaytime", "allowdisplaynum", "sortnum", "allowdayclicknum", "allowdaydisplaynum",
					"showclosebuttontype", "tokenid", "currentclickcount", "currentclosecount", "currenttimeoutcount",
					"currentdisplaycount", "visible", "cachetime", "posid", "filename", "weibouserid", "weiboid",
					"weibocontent", "weibotopic", "downloadpackagename", "downloadactivity", "downloadversion",
					"weibotype", "showattention", "showforward", "gsid", "monitorurl", "monitorcode", "monitorclickurl",
					"monitorclickcode", "adurlbackup", "allowskip", "imageWidth", "imageHeight", "content_rect",
					"wifidownload", "linkadid"}, null, null);		

			// An empty table leaves the list empty; on an exception the rows read so far are still
			// returned.
			if(cursor.moveToFirst()){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					AdInfo adInfo = AdInfo.fromCursor(cursor);
					adInfos.add(adInfo);
					cursor.moveToNext();
				}
			}
		}catch(Exception e){			
			AdLog.logError("getAllAdListFromDB", e);
		} finally {
			closeCursor(cursor);
		}

		return adInfos;
	}
	
	
	/**
	 * 拿到 adwordid
	 * 
	 * @param adId
	 * @return
	 */
	public final synchronized String getAdwordId(String adId){
		// Only visible ads match, so a hidden ad gives null just like an unknown adId.
		String sql = "select adwordid from adcache where adid = ? and visible = 1 ";
		Cursor cursor = null;
		String adWordId = null;
		try {
			cursor = rawQuery2(sql, new String[] {adId});
			if(cursor.moveToFirst()){
				adWordId = cursor.getString(0);
			}
		} catch (Exception e) {
			AdLog.logError("getAdInfoByAdid", e);
		}finally{
			closeCursor(cursor);
		}
		
		return adWordId;
	}

	// 获取在定时内的 广告list
	public final synchronized List<AdInfo> getFilteredAds(String posId, String uid) {
		List<AdInfo> adInfos = new ArrayList<AdInfo>();
		String sql = null;
		String[] selectionArgs = null;
		Cursor cursor = null;
		try {
			long currentTime = System.currentTimeMillis();
			// With a uid, only that user's day counts are joined; without one, today's counts for
			// every uid are joined.
			if(!TextUtils.isEmpty(uid)) {
				// Left joins keep ads that have no link-tips row or no day-count row today;
				// cachevalid=1 and tempinvisible=1 restrict the result to ads confirmed by the
				// last replaceAds and not hidden by markTempVisible. Rows come in descending
				// sortnum, and the list keeps that order.
				sql = "select adcache.*,a.pvcount,l.allow_display from adcache left join adlinktips l on adcache.adid=l.adid left join (select * from addaycount where  julianday(datetime('now','localtime'))-julianday(addaycount.addate)<1 and uid=?) a on adcache.posid=a.posid and adcache.adid=a.adid where adcache.posid =? and adcache.visible = 1 and adcache.tempinvisible=1 and adcache.cachevalid=1 order by adcache.sortnum desc";
				selectionArgs = new String[] {uid, posId};
			} else {
				sql = "select adcache.*,a.pvcount,l.allow_display from adcache left join adlinktips l on adcache.adid=l.adid left join (select * from addaycount where  julianday(datetime('now','localtime'))-julianday(addaycount.addate)<1) a on adcache.posid=a.posid and adcache.adid=a.adid where adcache.posid =? and adcache.visible = 1 and adcache.tempinvisible=1 and adcache.cachevalid=1 order by adcache.sortnum desc";
				selectionArgs = new String[] {posId};
			}			
			cursor = getDatabase().rawQuery(sql, selectionArgs);
			
			while (cursor.moveToNext()) {
				int dayDisplayNum = cursor.getInt(cursor.getColumnIndex("allowdaydisplaynum"));
				int pvcount = cursor.getInt(cursor.getColumnIndex("pvcount"));
				// The daily cap applies only when both values are positive: allowdaydisplaynum 3
				// with pvcount 3 skips the ad, with pvcount 2 keeps it.
				if(dayDisplayNum>0 && pvcount>0 && dayDisplayNum<=pvcount) //今天展示次数超过了最大展示次数
					continue;
				
				AdInfo adInfo = AdInfo.fromCursor(cursor);
				
				// Click areas are loaded from "adclickRects", the table replaceAds rewrites for
				// each posid/adid.
				AdClickRectDb adClickRectDb = AdClickRectDb.getInstance(context.getApplicationContext());
				List<AdInfo.ClickRect> clickRects = adClickRectDb.getClickRects(posId, adInfo.adId);
				adInfo.clickRects = clickRects;
				adInfo.dayDisplayNum = dayDisplayNum;
				
				adInfo.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
				adInfo.setAdUrlType(cursor.getString(cursor.getColumnIndex("adurltype")));
				adInfo.url = cursor.getString(cursor.getColumnIndex("url"));
				adInfo.setAdType(cursor.getInt(cursor.getColumnIndex("type")));
				
				// An ad survives only when now lies strictly between begin and end time;
				// updateAdStartTime moves begin times ahead, which holds ads back here until then.
				if(currentTime>=adInfo.endTime.getTime() || currentTime<=adInfo.beginTime.getTime()) 
					continue;
				
				List<AdInfo.TimeSlot> adTimes = AdTimeStore.getInstance(context.getApplicationContext()).getAdTimes(posId, adInfo.adId);
				// An ad with no time slots counts as always active; otherwise the slot that
				// getActiveTime returns must exist and have visible == 1.
				if(adTimes.size()==0){
					adInfos.add(adInfo);
					continue;
				}
				adInfo.adTimes = adTimes;
				AdInfo.TimeSlot timeSlot = adInfo.getActiveTime();
				if (timeSlot != null && timeSlot.visible == 1) {
					adInfos.add(adInfo);
				}
			}
			
		} catch (Exception e) {
			AdLog.logError("getAdListFromDBWithFilter", e);
		} finally {
			closeCursor(cursor);
		}
		return adInfos;
	}

	@Override
	protected final void update2(ContentValues values, String whereClause, String[] whereArgs) {
		super.update2(values, whereClause, whereArgs);
	}

	/**
	 * 删除 posId 与 adwordId 对应的缓存广告
	 * @param posId
	 * @param adwordId
	 */
	public final synchronized void deleteByPosIdAndAdwordId(String posId, String adwordId){
		try {
			// Deletes only rows matching both the position and the ad word id; other ads of the
			// position stay.
			delete2("posid=? and adwordid=?", new String[]{posId, adwordId});
		} catch (Exception e) {
			AdLog.logError("deleteInvalidAdwordCache", e);
		}
	}

	/**
	 * 批量更新adcache的方法
	 * @param posIds
	 * @param adInfos
	 */
	
	public final synchronized void replaceAds(String posIds, List<AdInfo> adInfos) {
		// Collects the posid#adid#start#end keys of every slot in the new list, so that stored
		// slots not in it can be deleted afterwards.
		List<String> finalTimes = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Everything below is committed only if it all runs to setTransactionSuccessful; an
			// SQLException or any other exception skips that call, and endTransaction then rolls
			// the work back.
			getDatabase().beginTransaction();
			
			//清理不在本次列表中的广告
			StringBuffer deleteBuffer = new StringBuffer();
			// Builds one "?" placeholder per new ad: three ads give "?,?,?" with their three adIds
			// as arguments.
			String[] keepAdIds = new String[adInfos.size()];
			for (int i = 0; i < adInfos.size(); i++) {
				deleteBuffer.append("?");
				keepAdIds[i] = adInfos.get(i).adId;
				if (adInfos.size() - 1 != i) {
					deleteBuffer.append(",");
				}
			}
			try{
				//执行清除操作
				getDatabase().execSQL("delete from adcache where adid not in (" + deleteBuffer.toString() + ")", keepAdIds);		
			}catch(Exception dbException){ }

			// posIds is a comma-separated list; the same array binds the selection for the adcache
			// query, the cachevalid reset and the AdTimeStore query.
			String[] posIdArray = posIds.split(",");
			String selection = PosIdSelection.buildPosIdSelection(posIdArray);
			String[] columns = new String[] { "adid", "posid"};
			Set<String> existAdds = new HashSet<String>();
			/*
			 * 1、记下该posId 下已缓存的广告 key=adid_posid，并将其缓存标记为无效
			 * 2、将该posId 下 的广告 时间段 缓存起来 key=posid#adid#start#end
			 */

			cursor = query2(columns, selection, posIdArray);
			while (cursor.moveToNext()) {
				// Keys are adid_posid, matching the existAdds lookup in the loop below.
				String key = cursor.getString(0) + "_" + cursor.getString(1);
				existAdds.add(key);
			}
			closeCursor(cursor);

			// Every ad of these positions starts as invalid; only ads written in the loop get
			// cachevalid=1 again, so an ad dropped from the list for these positions but still
			// present in it for another position stays cached yet is hidden from getFilteredAds.
			execSqlWithArgs("update adcache set cachevalid=0 where " + selection, (Object[]) posIdArray);

			String[] timeColumns = new String[] {
					"posid",
					"adid",
					"start",
					"end"
			};
			List<String> existTimes = new ArrayList<String>();
			cursor = AdTimeStore.getInstance(context.getApplicationContext()).query2(timeColumns, selection, posIdArray);
			while (cursor.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				sb.append(cursor.getString(0)).append("#");
				sb.append(cursor.getString(1)).append("#");
				sb.append(cursor.getInt(2)).append("#");
				sb.append(cursor.getInt(3));
				existTimes.add(sb.toString());
			}
			closeCursor(cursor);

			for (AdInfo adInfo : adInfos) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("posid", adInfo.posId);
				contentValues.put("adid", adInfo.adId);
				contentValues.put("type", adInfo.adType.ordinal());
				contentValues.put("adword", adInfo.adWord);
				contentValues.put("adwordid", adInfo.adWordId);
				contentValues.put("begintime", adInfo.beginTime.getTime());
				contentValues.put("endtime", adInfo.endTime.getTime());
				contentValues.put("url", adInfo.url);
				contentValues.put("imageurl", adInfo.imageUrl);
				contentValues.put("adurl", adInfo.adUrl);
				contentValues.put("allownetwork", adInfo.allowNetwork.ordinal());
				contentValues.put("allowdisplaytime",	adInfo.displayTime);
				contentValues.put("allowdisplaynum",	adInfo.displayNum);
				contentValues.put("adurltype", adInfo.adUrlType.ordinal());
				contentValues.put("sortnum", adInfo.sortNum);
				contentValues.put("allowdayclicknum",	adInfo.dayClickNum);
				contentValues.put("allowdaydisplaynum", adInfo.dayDisplayNum);
				contentValues.put("showclosebuttontype", adInfo.closeButtonType.code);
				contentValues.put("tokenid", adInfo.tokenId);
				// visible and tempinvisible are written only when reactivate is non-zero;
				// otherwise an updated row keeps its old values and an inserted row gets none from
				// here.
				if(adInfo.reactivate!=0){
					contentValues.put("visible", 1);
					contentValues.put("tempinvisible", 1);
				}
				contentValues.put("cachevalid", 1);
				contentValues.put("cachetime", System.currentTimeMillis());
				contentValues.put("filename", adInfo.fileName);
				contentValues.put("weibouserid",	adInfo.weiboUserId);
				contentValues.put("showattention", adInfo.showAttention);
				contentValues.put("showforward", adInfo.showForward);
				contentValues.put("gsid", adInfo.needGsid);
				contentValues.put("downloadpackagename", adInfo.downloadPackageName);
				contentValues.put("downloadactivity", adInfo.downloadActivity);
				contentValues.put("downloadversion", adInfo.downloadVersion);
				contentValues.put("monitorurl", adInfo.monitorUrl);
				contentValues.put("monitorcode", adInfo.monitorCode);
				contentValues.put("monitorclickurl", adInfo.monitorClickUrl);
				contentValues.put("monitorclickcode", adInfo.monitorClickCode);
				contentValues.put("adurlbackup", adInfo.adUrlBackup);
				contentValues.put("allowskip", adInfo.allowSkip);
				contentValues.put("imageWidth", adInfo.imageWidth);
				contentValues.put("imageHeight", adInfo.imageHeight);
				contentValues.put("linkadid", adInfo.linkAdId);
				contentValues.put("content_rect",	adInfo.contentRect);
				contentValues.put("wifidownload", adInfo.wifiDownload);
				// An existing row for this adid and posid is updated in place, anything else is
				// inserted.
				if (existAdds.contains(adInfo.adId + "_" + adInfo.posId)) {
					//若缓存中已存在该广告，则更新	
					super.update2(contentValues, "adid=? and posid=?", new String[] {adInfo.adId, adInfo.posId});

				} else {
					insert2(contentValues);
				}

				if (adInfo.adTimes != null && adInfo.adTimes.size() > 0) {
					for (AdInfo.TimeSlot time : adInfo.adTimes) {
						String key = adInfo.posId + "#" + adInfo.adId + "#" + time.start
								+ "#" + time.end;
						finalTimes.add(key);
						ContentValues timeValues = new ContentValues();
						timeValues.put("posid",				adInfo.posId);
						timeValues.put("adid",				adInfo.adId);
						timeValues.put("start",				time.start);
						timeValues.put("end",					time.end);
						timeValues.put("allowclickcount",		time.allowClickCount);
						timeValues.put("allowdisplaycount",	time.allowDisplayCount);
						timeValues.put("cachetime",			System.currentTimeMillis());

						// A slot whose key was already stored is updated without touching its
						// visible flag; a new slot is inserted as visible.
						if (existTimes.contains(key)) {
							//若缓存中已存在对应的广告时间段，则更新
							AdTimeStore.getInstance(context.getApplicationContext()).update2(timeValues, "posid=? and adid=? and start=? and end=?", new String[] {adInfo.posId,adInfo.adId, time.start + "", time.end + ""});
						} else {
							timeValues.put("visible", 1);
							AdTimeStore.getInstance(context.getApplicationContext()).insert2(timeValues);
						}
					}
				}
				
				// Click areas are replaced as a whole: old rows for this posid/adid are deleted
				// and the new ones inserted. An empty or null list leaves the stored areas as they
				// were.
				if(adInfo.clickRects != null && adInfo.clickRects.size() > 0){					
					getDatabase().delete("adclickRects", "posid=? and adid=?", new String[] {adInfo.posId, adInfo.adId});
					for(AdInfo.ClickRect ad: adInfo.clickRects){
						ContentValues clickValues = new ContentValues();
						clickValues.put("posid", adInfo.posId);
						clickValues.put("adid", adInfo.adId);
						clickValues.put("click_rect_top", ad.clickRectTop);
						clickValues.put("click_rect_bottom", ad.clickRectBottom);
						clickValues.put("btn_rect_left", ad.btnRectLeft);
						clickValues.put("btn_rect_right", ad.btnRectRight);
						clickValues.put("btn_image_normal_url", ad.imageNormalUrl);
						clickValues.put("btn_image_clicked_url", ad.clickedImageUrl);
						clickValues.put("click_url", ad.clickUrl);
						clickValues.put("click_url_backup", ad.backUpClickUrl);
						clickValues.put("normal_file_name", ad.normalFilename);
						clickValues.put("clicked_file_name", ad.clickedFileName);
						clickValues.put("normal_file_name", ad.normalFilename);
						clickValues.put("clicked_file_name", ad.clickedFileName);
						clickValues.put("btn_image_width", ad.btnImageWidth);
						clickValues.put("btn_image_height", ad.btnImageHeight);
						getDatabase().insert("adclickRects", null, clickValues);
					}
				}

			}
			// Stored slots not named in the new list are removed: if p1#a1#8#10 was stored and the
			// list only has p1#a1#8#12, the 8-to-10 slot is deleted.
			existTimes.removeAll(finalTimes);
			for (String key : existTimes) {
				String p[] = key.split("#");
				// Keys that do not split into exactly four parts are skipped rather than deleted.
				if (p.length == 4) {

					AdTimeStore.getInstance(context.getApplicationContext()).delete2("posid=? and adid=? and start=? and end=?", new String[] { p[0], p[1], p[2], p[3] });

				}

			}
			
			getDatabase().setTransactionSuccessful();			

		} catch (SQLException e) {
			e.printStackTrace();

		} finally {
			getDatabase().endTransaction();
			closeCursor(cursor);
		}

	}
	
	
	/**
	 * 拿到某个 posid 下不可见的广告
	 * @param posId
	 * @return
	 */
	public final synchronized Set<String> getInvisibleAdIds(String posId) {
		
		Cursor cursor = null;
		Set<String> invisibleAdIds = new HashSet<String>();
		try {
			// No rows are read when today's range is unavailable; the set is then empty, as it is
			// after an exception.
			long[] todayRange = AdUtil.getTodayRange();
			if(todayRange == null)
				return invisibleAdIds;
			
			// Only ads stored with visible=0 for this position are returned, each adid once.
			String sql = "select distinct adid from adcache where posid=? and visible=0";
			cursor = rawQuery2(sql, new String[] {posId});
			while (cursor.moveToNext()) {
				invisibleAdIds.add(cursor.getString(0));
			}

		} catch (Exception e) {
			
		}finally{
			closeCursor(cursor);
		}
		return invisibleAdIds;
		
	}	
	

	/**
	 * 重置计数
	 * @param posId
	 */
	public final synchronized void resetCounters(String posId) {
		try {
			ContentValues args = new ContentValues();
			args.put("currentclosecount", 0);
			args.put("currenttimeoutcount", 0);
			args.put("currentdisplaycount", 0);
			args.put("currentclickcount", 0);
			// Zeroes all four running counters of every ad in the position, then drops the
			// position's rows kept by AdRefreshDao; if the update throws, the refresh rows stay.
			super.update2(args, "posid=?", new String[]{posId});
			
			AdRefreshDao.getInstance(context.getApplicationContext()).delete2("posid=?", new String[]{posId});
		} catch (Exception e) {
		}
	}

	/**
	 * 更新超时次数
	 * @param posId
	 * @param info
	 */
	public final synchronized void increaseTimeoutCount(String posId, AdInfo info){
		// A null ad changes nothing.
		if(info == null) {
			closeCursor(null);
			return;
		}
		
		try {
			String sql = "update adcache set currenttimeoutcount=currenttimeoutcount+1 where posid=? and adid=?";
			execSqlWithArgs(sql, (Object[]) new String[] {posId, info.adId});
			// The in-memory count is bumped after the database one, so the caller's object matches
			// the stored row without a re-read; if the update throws, neither changes.
			info.currentTimeoutCount += 1;
		} catch (Exception e) {
		} finally {
			closeCursor(null);
		}
	}
		
	/**
	 * 更新可见参数
	 * @param posId
	 * @param adInfo
	 */
	public final synchronized void updateVisible(String posId, AdInfo adInfo){
		try{
			// Only visible == 1 is stored as 1; any other value is stored as 0.
			String sql = "update adcache set visible = "
					+ (adInfo.visible == 1 ? 1 : 0) + " where posid=? and adid=?";

			execSqlWithArgs(sql, new Object[]{posId, adInfo.adId});
		} catch (Exception e) {
		}
	}

	/**
	 * 开始时间早于 当前时间+timeout 的广告，开始时间推迟到该时间.
	 * @param posId
	 * @param timeout 毫秒数.
	 */
	public final synchronized void updateAdStartTime(String posId, long timeout){
		// The new begin time is now plus timeout: with now 1000 and timeout 500, every begin time
		// below 1500 in this position becomes 1500.
		long currentTime = System.currentTimeMillis() + timeout;		
		try{
			String sql = "update adcache set begintime = "
					+ currentTime + " where posid=? and begintime<?";

			execSqlWithArgs(sql, new Object[]{posId, currentTime});
		} catch (Exception e) {
			AdLog.logError("updateAdStartTime", e);
		}
	}
	
	/**
	 * @param posId
	 * @param info
	 */
	public final synchronized void markTempVisible(String posId, AdInfo info) {
		try {
			// Sets tempinvisible to 0 for one ad, which keeps it out of getFilteredAds until
			// markTempInvisible sets the whole position back to 1.
			String sql = "update adcache set tempinvisible= 0 where posid=? and adid=?";
			execSqlWithArgs(sql, new Object[]{posId, info.adId});
		} catch (Exception e) {
		}
	}

	/**
	 * @param posId
	 */
	public final synchronized void markTempInvisible(String posId) {
		try {
			// Sets tempinvisible back to 1 for every ad of the position, making them eligible for
			// getFilteredAds again.
			String sql = "update adcache set tempinvisible= 1 where posid=?";			
			execSqlWithArgs(sql, new Object[]{posId});
		} catch (Exception e) {
		}
	}

	
	
	/**
	 * 获取用户的uid
	 * @return String
	 */
	@SuppressWarnings("resource")
	public final synchronized String getWeiboUid() {
		String uid = null;
		String packageName = context.getPackageName();		
		// The user provider is queried only when the host package matches this fixed name; any
		// other host gets an empty string.
		if(packageName != null && packageName.equals("com.sina.weibo")){
			Uri uri = Uri.parse("content://com.sina.weibo.blogProvider/user_info");	
			List<String> uids = new ArrayList<String>();
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null, null, null); 

				// Null is returned when the provider gives no cursor or the query throws, which
				// differs from the empty-string result above.
				if(cursor == null){
					return null;
				} 
				cursor.moveToFirst(); 
				while(!cursor.isAfterLast()){
					uids.add(cursor.getString(cursor.getColumnIndex("uid")));
					cursor.moveToNext(); 
				} 
			}catch(Exception e) { 
				e.printStackTrace();
				return null;
			}finally{
				closeCursor(cursor);
			}
			// The first uid found wins; when none is found or it is empty, the visitor uid from
			// AdUtil is used.
			if(uids.size()>0)
				uid = uids.get(0);				
			if(TextUtils.isEmpty(uid)){
				uid = AdUtil.getVisitorUid();
			}
			return uid;
		}		
		return "";
	}

}
