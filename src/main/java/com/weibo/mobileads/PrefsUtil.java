/*
 * Writes one string value into a named private SharedPreferences file. apply updates the in-memory
 * copy right away and writes to disk in the background; it needs API 9, hence the TargetApi mark.
 */
package com.weibo.mobileads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class PrefsUtil {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void  putPreference(Context context, String prefName, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // Unlike commit, apply gives no success result.
        editor.apply();
    }
	
}
