/*
 * Defines and maintains the SQLite schema for the ad SDK in one database file. A process-wide
 * helper creates eleven tables on first open: adcache for cached ad definitions and running
 * counters, event logs such as adclick, adclose, adpv and adrefresh, and tables for per-day
 * counts, time slots, link tips and click rects. Any version change, in either direction, drops
 * every table and rebuilds it empty, so stored ads and counters do not survive a schema bump. The
 * DAO classes write into these tables by name, so the column names here must match their SQL
 * strings.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weibo.mobileads.ColumnDef.ColumnType;
import com.weibo.mobileads.ColumnDef.ConstraintBuilder;
import com.weibo.mobileads.ColumnDef.ConstraintBuilder.ConstraintType;

public class AdDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * The volatile field makes the fully constructed helper visible to threads that skip the lock
	 * in the double-checked initialization.
	 */
	private volatile static AdDatabaseHelper instance;
	
	public static AdDatabaseHelper getInstance(Context context) {
		if(instance == null) {
			synchronized (AdDatabaseHelper.class) {
				if(instance == null) {
					instance = new AdDatabaseHelper(context);
				}
			}
		}
		return instance;
	}
	
	private AdDatabaseHelper(Context context) {
		// The application context avoids holding on to an Activity. 15 is the schema version, and
		// raising it runs onUpgrade, which wipes all data.
		super(context.getApplicationContext(), "sinamobilead.db", null, 15);
	}
	
	// TODO 检查清单：字段是否有变化，字段类型、长度、默认值及非空约束，索引、唯一、外键约束是否发生变化
	@Override
	public void onCreate(SQLiteDatabase db) {
		// adcache holds one row per cached ad. currentdisplaycount and currentclosecount are
		// incremented in place by AdPvDao and AdCloseDao, whose update statements match on posid
		// and adid.
		TableBuilder tb = new TableBuilder("adcache")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("type", ColumnType.VARCHAR, "16", null)
			.addColumn("adword", ColumnType.VARCHAR, "200", null)
			.addColumn("adwordid", ColumnType.VARCHAR, "16", null)
			.addColumn("begintime", ColumnType.LONG, null, null)
			.addColumn("endtime", ColumnType.LONG, null, null)
			.addColumn("url", ColumnType.VARCHAR, "255", null)
			.addColumn("adurl", ColumnType.VARCHAR, "255", null)
			.addColumn("allownetwork", ColumnType.INTEGER, null, "0")
			.addColumn("allowdisplaytime", ColumnType.INTEGER, null, null)
			.addColumn("allowdisplaynum", ColumnType.INTEGER, null, null)
			.addColumn("imageurl", ColumnType.VARCHAR, "255", null)
			.addColumn("adurltype", ColumnType.INTEGER, null, null)
			
			.addColumn("sortnum", ColumnType.INTEGER, null, "1")
			.addColumn("allowdayclicknum", ColumnType.INTEGER, null, "1")
			.addColumn("allowdaydisplaynum", ColumnType.INTEGER, null, "0")
			.addColumn("showclosebuttontype", ColumnType.INTEGER, null, "01")
			.addColumn("tokenid", ColumnType.VARCHAR, "20", null)
			.addColumn("currentdisplaycount", ColumnType.INTEGER, null, "0")
			.addColumn("currentclickcount", ColumnType.INTEGER, null, "0")
			.addColumn("currentclosecount", ColumnType.INTEGER, null, "0")
			.addColumn("currenttimeoutcount", ColumnType.INTEGER, null, "0")
			.addColumn("visible", ColumnType.INTEGER, null, "1")
			.addColumn("tempinvisible", ColumnType.INTEGER, null, "1")
			.addColumn("cachevalid", ColumnType.INTEGER, null, "1")
			.addColumn("cachetime", ColumnType.LONG, null, null)
			.addColumn("filename", ColumnType.VARCHAR, "60", null)	
			
			.addColumn("weibouserid", ColumnType.VARCHAR, "20", null)
			.addColumn("weiboid", ColumnType.VARCHAR, "20", null)
			.addColumn("weibocontent", ColumnType.VARCHAR, "140", null)
			.addColumn("weibotopic", ColumnType.VARCHAR, "140", null)
			.addColumn("downloadpackagename", ColumnType.VARCHAR, "50", null)
			.addColumn("downloadactivity", ColumnType.VARCHAR, "250", null)
			.addColumn("downloadversion", ColumnType.INTEGER, null, "0")
			.addColumn("weibotype", ColumnType.INTEGER, null, "0")
			.addColumn("showattention", ColumnType.INTEGER, null, "1")
			.addColumn("showforward", ColumnType.INTEGER, null, "1")
			.addColumn("gsid", ColumnType.VARCHAR, "20", null)
			
			.addColumn("monitorurl", ColumnType.TEXT, null, null)
			.addColumn("monitorcode", ColumnType.VARCHAR, "50", null)
			.addColumn("monitorclickurl", ColumnType.TEXT, null, null)
			.addColumn("monitorclickcode", ColumnType.VARCHAR, "50", null)
			.addColumn("adurlbackup", ColumnType.VARCHAR, "255", null)			
			//添加导致allowskip列的建立
			.addColumn("allowskip", ColumnType.INTEGER, null, "0")
			.addColumn("imageWidth", ColumnType.INTEGER, null, "0")
			.addColumn("imageHeight", ColumnType.INTEGER, null, "0")
			
			.addColumn("linkadid", ColumnType.VARCHAR, "16", "0")
			
			.addColumn("content_rect", ColumnType.VARCHAR, "255", "0")
			.addColumn("wifidownload", ColumnType.INTEGER, null, "0");
			
		// The UNIQUE constraint over posid and adid is appended as its own entry after the
		// columns, so a position can hold a given ad only once. SQLite rejects a plain insert of a
		// duplicate pair.
		tb.columns.add(new ColumnDef(new ConstraintBuilder(
				ConstraintType.UNIQUE)
				.addColumn("posid")
				.addColumn("adid")));
		tb.createTable(db);
		
		new TableBuilder("adclick")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("clicktime", ColumnType.LONG, null, null)
			.createTable(db);
		
		// Each close appends a row here, and AdCloseDao counts these rows by closetime in
		// milliseconds.
		new TableBuilder("adclose")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("closetime", ColumnType.LONG, null, null)
			.createTable(db);
			
		// isupload defaults to 0, and AdPvDao also sets it to 0 explicitly for each new page-view
		// row.
		new TableBuilder("adpv")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("pvtime", ColumnType.LONG, null, null)
			.addColumn("isupload", ColumnType.INTEGER, null, "0")
			.createTable(db);
		
		new TableBuilder("adlinktips")
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("allow_display", ColumnType.INTEGER, null, "0")
			.addColumn("link_count", ColumnType.INTEGER, null, "0")
			.createTable(db);
		
		// addate holds a yyyy-MM-dd string as written by AdPvDao. AdPvDao only increments pvcount
		// on a row that already exists for that uid, posid, adid and date; it never creates the
		// row.
		new TableBuilder("addaycount")
			.addColumn("uid", ColumnType.VARCHAR, "20", null)
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("addate", ColumnType.DATE, null, null)
			.addColumn("pvcount", ColumnType.INTEGER, null, "0")
			.addColumn("clickcount", ColumnType.INTEGER, null, "0")
			.createTable(db);
		
		// closetime defaults to 0 here, unlike the time columns of the other event tables, which
		// have no default.
		new TableBuilder("adposclose")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("closetime", ColumnType.LONG, null, "0")
			.createTable(db);
		
		// refreshtime is stored in milliseconds, and AdRefreshDao divides it by 1000 when reading.
		new TableBuilder("adrefresh")
			.addColumn("uid", ColumnType.VARCHAR, "20", null)
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("refreshtime", ColumnType.LONG, null, null)
			.createTable(db);
		
		new TableBuilder("adtimes")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("start", ColumnType.INTEGER, null, null)
			.addColumn("end", ColumnType.INTEGER, null, null)
			.addColumn("allowdisplaycount", ColumnType.INTEGER, null, "0")
			.addColumn("allowclickcount", ColumnType.INTEGER, null, "0")
			.addColumn("currentdisplaycount", ColumnType.INTEGER, null, "0")
			.addColumn("currentclickcount", ColumnType.INTEGER, null, "0")
			.addColumn("visible", ColumnType.INTEGER, null, "0")
			.addColumn("cachetime", ColumnType.LONG, null, null)
			.createTable(db);
		
		new TableBuilder("adclickRects")
			.addColumn("posid", ColumnType.VARCHAR, "16", null)
			.addColumn("adid", ColumnType.VARCHAR, "16", null)
			.addColumn("click_rect_top", ColumnType.REAL, null, "0")
			.addColumn("click_rect_bottom", ColumnType.REAL, null, "0")
			.addColumn("btn_rect_left", ColumnType.REAL, null, "0")
			.addColumn("btn_rect_right", ColumnType.REAL, null, "0")
			.addColumn("btn_image_normal_url", ColumnType.VARCHAR, "255", null)
			.addColumn("btn_image_clicked_url", ColumnType.VARCHAR, "255", null)
			.addColumn("btn_image_width", ColumnType.INTEGER, null, null)
			.addColumn("btn_image_height", ColumnType.INTEGER, null, null)
			.addColumn("click_url", ColumnType.VARCHAR, "255", null)
			.addColumn("click_url_backup", ColumnType.VARCHAR, "255", null)
			.addColumn("normal_file_name", ColumnType.VARCHAR, "255", null)
			.addColumn("clicked_file_name", ColumnType.VARCHAR, "255", null)
			.createTable(db);
		
		TableBuilder switchBackgroundtimeTb = new TableBuilder("adswitchbackgroundtime");
		// switchid is added as a ColumnDef carrying a PRIMARY_KEY constraint, ahead of the columns
		// added through addColumn.
		ColumnDef col1 = new ColumnDef("switchid", ColumnType.INTEGER, null, null, ConstraintType.PRIMARY_KEY);
		switchBackgroundtimeTb.columns.add(col1);
		switchBackgroundtimeTb.addColumn("switchtime", ColumnType.INTEGER, null, null)
					.addColumn("isupload", ColumnType.INTEGER, null, null)
					.createTable(db);
	}
	/**
	 * 不兼容升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old version, deletes all tables and their rows before
		// recreating the current schema. No data is migrated.
		dropTables(db);
		onCreate(db);
	}

	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Opening with a lower version than the stored one takes the same drop-and-rebuild path,
		// instead of SQLiteOpenHelper's default of throwing.
		dropTables(db);
        onCreate(db);
    }
	
	/**
	 * This list must name every table that onCreate creates. A table left out would survive an
	 * upgrade with its old layout, and onCreate would then try to create it again.
	 */
	private static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS adcache");
		db.execSQL("DROP TABLE IF EXISTS adclick");
		db.execSQL("DROP TABLE IF EXISTS adclose");
		db.execSQL("DROP TABLE IF EXISTS adpv");
		db.execSQL("DROP TABLE IF EXISTS adlinktips");
		db.execSQL("DROP TABLE IF EXISTS addaycount");
		db.execSQL("DROP TABLE IF EXISTS adrefresh");
		db.execSQL("DROP TABLE IF EXISTS adtimes");
		db.execSQL("DROP TABLE IF EXISTS adposclose");
		db.execSQL("DROP TABLE IF EXISTS adclickRects");
		db.execSQL("DROP TABLE IF EXISTS adswitchbackgroundtime");
	}
}
