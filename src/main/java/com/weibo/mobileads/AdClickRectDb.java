/*
 * Reads an ad's stored click areas from the "adclickRects" table. AdCacheDb.replaceAds writes
 * these rows, deleting and reinserting them for each posid/adid pair, and AdCacheDb.getFilteredAds
 * calls getClickRects to attach them to each ad it returns. The singleton keeps only the
 * application context, like the other table classes.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weibo.mobileads.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdClickRectDb extends BaseDao {
	/**
	 * Created lazily under double-checked locking; volatile lets threads that skip the lock see a
	 * finished instance.
	 */
	private static volatile AdClickRectDb instance;
	
	private AdClickRectDb(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AdClickRectDb getInstance(Context context) {
		if(instance == null) {
			synchronized (AdClickRectDb.class) {
				if(instance == null) {
					instance = new AdClickRectDb(context);
				}
			}
		}	
		return instance;
	}

	@Override
	protected final String getTableName() {
		return "adclickRects";
	}
	
	/**
	 * 
	 * @return 获取点击区域
	 */
	public final List<AdInfo.ClickRect> getClickRects(String posId, String adId) {
		// Unlike the AdCacheDb methods this is not synchronized; it returns every row for the
		// posid/adid pair, in the order the database yields them.
		List<AdInfo.ClickRect> clickRectList = new ArrayList<AdInfo.ClickRect>();
		String sql = "select * from adclickRects where posid = ? and adid = ? ";
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDatabase();
			c = db.rawQuery(sql, new String[] { posId , adId});
			if (c != null) {
				while (c.moveToNext()) {
					AdInfo.ClickRect clickRect = new AdInfo.ClickRect();
					// Edge positions are read as doubles and button image sizes as ints, the
					// column types replaceAds writes.
					clickRect.clickRectTop = c.getDouble(c.getColumnIndex("click_rect_top"));
					clickRect.clickRectBottom = c.getDouble(c.getColumnIndex("click_rect_bottom"));
					clickRect.btnRectLeft = c.getDouble(c.getColumnIndex("btn_rect_left"));
					clickRect.btnRectRight = c.getDouble(c.getColumnIndex("btn_rect_right"));
					clickRect.imageNormalUrl = c.getString(c.getColumnIndex("btn_image_normal_url"));
					clickRect.clickedImageUrl = c.getString(c.getColumnIndex("btn_image_clicked_url"));
					clickRect.clickUrl = c.getString(c.getColumnIndex("click_url"));
					clickRect.backUpClickUrl = c.getString(c.getColumnIndex("click_url_backup"));
					clickRect.normalFilename = c.getString(c.getColumnIndex("normal_file_name"));
					clickRect.clickedFileName = c.getString(c.getColumnIndex("clicked_file_name"));
					clickRect.btnImageWidth = c.getInt(c.getColumnIndex("btn_image_width"));
					clickRect.btnImageHeight = c.getInt(c.getColumnIndex("btn_image_height"));
					clickRectList.add(clickRect);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the rows read before it are still returned, so callers
			// never receive null.
			Log.e("AdClickRectDb", "failed to read click rects", e);
		} finally {
			// The cursor is closed here in every case, including after an exception.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return clickRectList;
	}
}
