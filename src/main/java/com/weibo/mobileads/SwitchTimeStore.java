/*
 * Stores switch times in the adswitchbackgroundtime table with an upload flag, through a lazily
 * created singleton. Rows are saved with isupload 0, read back as Counters, marked 1 by switchid,
 * and deleted once marked. Each method locks the instance, but the cycle as a whole is not locked:
 * rows saved after a read stay unmarked because marking uses only the ids that were read.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weibo.mobileads.model.Counters;
import com.weibo.mobileads.util.AdLog;

import java.util.ArrayList;

public class SwitchTimeStore extends BaseDao {
    private static volatile SwitchTimeStore instance = null;

    private SwitchTimeStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SwitchTimeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SwitchTimeStore.class) {
                if (instance == null){
                    instance = new SwitchTimeStore(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected final String getTableName(){
        return "adswitchbackgroundtime";
    }

    public final synchronized void saveSwitchTime(int switchTime){
        try {
            final ContentValues values = new ContentValues();
            values.put("switchtime", switchTime);
            values.put("isupload", 0);
            getDatabase().insert(getTableName(), null, values);
        } catch (final Exception e) {
            // Errors are logged and the value is lost, since nothing is rethrown.
            AdLog.logError("saveUserSwitchTime", e);
        }
    }

    public final synchronized ArrayList<Counters> getUnuploadedSwitchTimes(){
        final ArrayList<Counters> list = new ArrayList<Counters>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("select * from "
                    + getTableName()
                    + " where isupload=?",
                    new String[] { "0" });
            while (cursor.moveToNext()) {
                final Counters counter = new Counters();
                // count1 carries the row id that markSwitchTimesUploaded later uses; count2 is the
                // time and count3 is the flag.
                counter.count1 = cursor.getInt(cursor.getColumnIndex("switchid"));
                counter.count2 = cursor.getInt(cursor.getColumnIndex("switchtime"));
                counter.count3 = cursor.getInt(cursor.getColumnIndex("isupload"));
                list.add(counter);
            }
        } catch (final Exception e) {
            AdLog.logError("getUserSwitchTimeNoUpload", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public final synchronized void markSwitchTimesUploaded(ArrayList<Counters> list){
        // Returning early also keeps an empty in () clause out of the SQL.
        if (list == null || list.size() == 0){
            return;
        }
        try {
            final StringBuffer sb = new StringBuffer();
            // Joins the ids with commas: counts 4, 7 and 9 give where switchid in (4,7,9).
            for (int i=0; i < list.size(); i++){
                sb.append(list.get(i).count1);
                if (((list.size() - 1) != i)){
                    sb.append(",");
                }
            }
            final String sql = "update " + getTableName()
                    + " set isupload=1"
                    + " where switchid in "
                    + "(" + sb.toString() + ")";

            getDatabase().execSQL(sql);
        } catch (final Exception e) {
            // If marking fails, the rows stay at 0 and the next read returns them again.
            AdLog.logError("updateSwitchTimeUploaded", e);
        }
    }

    /**
     * Removes only rows that are already marked as uploaded.
     */
    public final synchronized void deleteUploadedSwitchTimes() {
        try {
            getDatabase().execSQL(
                    "delete from " + getTableName() + " where isupload=?",
                    new Integer[] { 1 });
        } catch (final Exception e) {
            AdLog.logError("deleteAllSwitchTimeUploaded", e);
        }
    }
}
