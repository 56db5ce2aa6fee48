/*
 * Reads device and network identifiers from Android system services and caches most of them in
 * static fields, so each is worked out once per process. Lookups that fail return fixed
 * placeholder strings or an empty string instead of throwing.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class DeviceUtil {
    private static String imei = null;
    private static String operator = null;
    private static String androidId = null;
    private static String deviceCache = null;

    /**
     * True only when all three build fields match the generic emulator values; getAndroidId uses
     * it to replace the real ID.
     */
    public static boolean isEmulator() {
        return "unknown".equals(Build.BOARD) && "generic".equals(Build.DEVICE)
                && "generic".equals(Build.BRAND);
    }

    /**
     * A successful lookup is returned directly and not stored, so only the failure placeholder
     * "imei" or the empty string is cached. A null context with nothing cached gives an empty
     * string.
     */
    public static String getImei(Context ctx) {
        if (imei == null && ctx != null) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            } catch (Exception ex) {
                imei = "imei";
            }
        }
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * The cache is set to "ot" before the lookup, so a missing subscriber ID, an unmatched prefix
     * or any exception leaves "ot" cached. For example, an ID starting with "46001" gives "cu".
     */
    public static String getOperator(Context ctx) {
        if (null == operator) {
            operator = "ot";
            try {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String subId = tm.getSubscriberId();
                if (subId.startsWith("46000") || subId.startsWith("46002")) {
                    // CMCC
                    operator = "cm";
                } else if (subId.startsWith("46001")) {
                    // CUCC
                    operator = "cu";
                } else if (subId.startsWith("46003")) {
                    // CTCC
                    operator = "ct";
                }
            } catch (Exception ex) {
            }
        }

        return operator;
    }

    /**
     * Build.VERSION.SDK holds the API level as a string; API level 8 parses to 8, and 8 >= 8 gives
     * true.
     */
    public static boolean isSdkAtLeastEight() {
        return Integer.parseInt(Build.VERSION.SDK) >= 8 ? true : false;
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Integer.parseInt(Build.VERSION.SDK) >= sdkVersion ? true : false;
    }
    
    /**
     * Caches the upper-cased secure ID; a null value or an emulator becomes "EMULATOR" after
     * upper-casing.
     */
    public static String getAndroidId(final Context ctx) {
        if (androidId == null) {
            String ai = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ai == null || isEmulator()) {
                ai = "emulator";
            }
            androidId = ai.toUpperCase();
        }
        return androidId;
    }

    /**
     * Not cached. Returns the Wi-Fi MAC in upper case, or an empty string if the address is null
     * or any step throws.
     */
    public static String getMacAddress2(final Context ctx) {
        String mac = null;

        try {
            WifiInfo info = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();
            mac = info.getMacAddress();
            if (mac != null) {
                mac = mac.toUpperCase();
            }
        } catch (Exception ex) {
        }

        return mac == null ? "" : mac;
    }
    
    /**
     * A null context gives a fresh, default DisplayMetrics instead of null.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        if (context == null) {
            return new DisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }
}
