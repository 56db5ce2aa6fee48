/*
 * Static device helpers: getDeviceId reads the telephony device id and can return its MD5 via
 * Md5Util instead, and getAppName returns the app's label from the package manager.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.weibo.mobileads.util.Md5Util;

/**
 * 设备相关信息工具类
 */
public final class DeviceInfo {

    /**
     * 根据上下文获取设备id，md5为true时返回其MD5值
     */
    public static String getDeviceId(Context context, boolean md5) {
        // Read through TelephonyManager; the md5 flag decides whether the raw id or its hash is
        // returned.
        String deviceId = ( (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (md5) {
            deviceId = Md5Util.md5(deviceId);
        }
        return deviceId;
    }

    /**
     * 根据上下文获取app名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays empty if the own package is not found, so callers get "" rather than an exception.
        String name = "";
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            name = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
