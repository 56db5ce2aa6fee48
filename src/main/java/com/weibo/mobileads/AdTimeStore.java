/*
 * Reads and updates per-time-slot display records of ads in the adtimes table through the BaseDao
 * helpers. One instance is created lazily with double-checked locking on the volatile field, and
 * it keeps the application context. Rows are keyed by position id and ad id, and each slot is
 * further identified by its start and end.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.database.Cursor;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

public class AdTimeStore extends BaseDao {
    private static volatile AdTimeStore instance = null;

    private AdTimeStore(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's own
        // context.
        this.context = context.getApplicationContext();
    }

    public static AdTimeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AdTimeStore.class) {
                if (instance == null){
                    instance = new AdTimeStore(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected final String getTableName(){
        return "adtimes";
    }

    /**
     * Returns one TimeSlot per row for the position and ad. On any error the failure is logged and
     * whatever rows were read so far are returned, possibly none.
     */
    public final List<AdInfo.TimeSlot> getAdTimes(String posId, String adId) {
        final ArrayList<AdInfo.TimeSlot> list = new ArrayList<AdInfo.TimeSlot>();
        Cursor cursor = null;
        try {
            cursor = rawQuery2("select start,end,allowclickcount,allowdisplaycount,"
                    + "currentdisplaycount,currentclickcount,visible"
                    + " from adtimes"
                    + " where posid = ?"
                    + " and adid=?",
                    new String[] { posId, adId});
            while (cursor.moveToNext()) {
                final AdInfo.TimeSlot timeInfo = new AdInfo.TimeSlot();
                // Columns are looked up by name, so their order in the select does not matter.
                timeInfo.start = cursor.getInt(cursor.getColumnIndex("start"));
                timeInfo.end = cursor.getInt(cursor.getColumnIndex("end"));
                timeInfo.allowClickCount = cursor.getInt(cursor.getColumnIndex("allowclickcount"));
                timeInfo.allowDisplayCount = cursor.getInt(cursor.getColumnIndex("allowdisplaycount"));
                timeInfo.currentClickCount = cursor.getInt(cursor.getColumnIndex("currentclickcount"));
                timeInfo.currentDisplayCount = cursor.getInt(cursor.getColumnIndex("currentdisplaycount"));
                timeInfo.visible = cursor.getInt(cursor.getColumnIndex("visible"));
                list.add(timeInfo);
            }
        } catch (final Exception e) {
            AdLog.logError("getAdTimes", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public final synchronized void setAdVisible(String posId, AdInfo ad, AdInfo.TimeSlot timeInfo) {
        try {
            // visible is written as 1 only when the slot's value is exactly 1; for example, 2 or
            // -1 is stored as 0. The key values are bound as arguments.
            final String sql = "update adtimes"
                    + " set visible=" + (timeInfo.visible == 1 ? 1:0)
                    + " where posid=?"
                    + " and adid=?"
                    + " and start=?"
                    + " and end=?";
            execSqlWithArgs(sql, new Object[]{
                    posId,
                    ad.adId,
                    timeInfo.start,
                    timeInfo.end
            });
        } catch (final Exception e) {
            // Errors are logged and not rethrown, so callers cannot tell whether the update
            // happened.
            AdLog.logError("setAdVisible", e);
        }
    }
}
