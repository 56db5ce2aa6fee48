/*
 * Flips the in-memory test-server flag, saves the new value through DebugSettings, then shows a
 * tip naming the server now in use. The other static fields are plain public settings that this
 * class does not read.
 */
package com.sina.weibo.xianzhi.sdk;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.storage.preference.DebugSettings;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

public final class ServerToggle {
    public static boolean testServerEnabled = false;
    public static String backToForegroundAction="com.sina.app.weiboheadline.action.BACK_TO_FORGROUND";
    public static String backToBackgroundAction="com.sina.app.weiboheadline.action.BACK_TO_BACKGROUND";
    public static String unregisterAction="com.sina.app.weiboheadline.action.BACK_TO_UNREGISTER";
    public static boolean onlineFlag = false;
    public static boolean logEnabled = true;
    public static boolean traceEnabled = true;

    public static void toggleServer(Context context) {
        DebugSettings settings = DebugSettings.getInstance();
        // The branch reads the in-memory flag, not the stored setting, so if the two differ the
        // stored value is overwritten with the inverse of the in-memory one.
        if (testServerEnabled) {
            testServerEnabled = false;
            settings.isTestServer.set(false).commitChanges();
            GeneralUtils.showTipMessage(context.getString(AppResources.StringRes.toggle_to_online));
        } else {
            testServerEnabled = true;
            settings.isTestServer.set(true).commitChanges();
            GeneralUtils.showTipMessage(context.getString(AppResources.StringRes.toggle_to_testserver));
        }
    }
}
