package com.sina.weibo.xianzhi.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.deviceidjnisdk.DeviceIdFactory;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

/**
 * Process-wide session and device values. The session fields are loaded from UserSettings at
 * application start and set again by the sign-in code; the device fields are filled at start.
 */
public final class LoginChecker {
    // session
    public static String uid = "";
    public static String gsid = "";
    public static String token = "";
    public static long expireTime;
    public static String userName = "";
    public static String fcode = "";
    public static String imei = "";
    public static String deviceId = "";
    public static String deviceName = "";

    // app and screen
    public static String versionName = "";
    public static int versionCode;
    public static DisplayMetrics displayMetrics;
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1.0f;
    public static int densityDpi;
    public static int navigationBarHeight;
    public static int statusBarHeight;
    public static boolean hasSmartBar;
    public static int contentWidth;
    public static int imageHeight;

    // device
    public static String networkType = "";
    public static String networkSubtype = "";
    public static String macAddress = "";
    public static String model = "";
    public static String deviceInfo = "";
    public static int memoryClass;
    public static String osVersion = "";

    private LoginChecker() {
    }

    /**
     * Signed in when there is a user id and either a gsid or an access token.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid) && (!TextUtils.isEmpty(gsid) || !TextUtils.isEmpty(token));
    }

    public static boolean hasFcode() {
        return !TextUtils.isEmpty(fcode);
    }

    /**
     * Reads the phone's own identifiers; called once the phone permission is granted.
     */
    public static void initPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                imei = id;
            }
        } catch (Exception e) {
        }
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Takes the stored device id, or computes one and stores it when none is stored yet.
     */
    public static void initDeviceId(Context context) {
        AppSettings settings = ManagerProvider.getPrimaryManager();
        String id = settings.deviceId.value;
        if (TextUtils.isEmpty(id)) {
            try {
                id = DeviceIdFactory.getInstance(context).getDeviceId();
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(id)) {
                settings.deviceId.set(id).applyChanges();
            }
        }
        deviceId = id == null ? "" : id;
    }
}
