/*
 * Static helpers that read device and environment facts from Android system services, Build
 * fields, the package manager and the file system. Most of them turn a missing service, value or
 * file into a fallback result instead of throwing: an empty string, zero, null or a
 * package-limited intent. Each method stands alone and keeps no shared state.
 */
package com.sina.push.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device and environment facts used by the push SDK.
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /**
     * Turns an implicit service intent (action "sina.push.action.service.&lt;appid&gt;") into an
     * explicit one for the service of this package that declares the action, as Android 5+
     * requires. Without a match it is only limited to this package.
     */
    public static Intent createExplicitIntent(Context context, Intent intent) {
        // The copy keeps the caller's intent unchanged, whichever branch below returns.
        Intent explicit = new Intent(intent);
        String packageName = context.getPackageName();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                // Only a service of this package is taken, even when another app declares the same
                // action; the first match in the list wins.
                if (info.serviceInfo != null && packageName.equals(info.serviceInfo.packageName)) {
                    explicit.setComponent(new ComponentName(packageName, info.serviceInfo.name));
                    return explicit;
                }
            }
        }
        // With no matching service, Android still receives an intent limited to this package
        // rather than a fully implicit one.
        explicit.setPackage(packageName);
        return explicit;
    }

    public static String arrayToString(String[] array) {
        return array == null ? "null" : Arrays.toString(array);
    }

    public static String listToString(List<?> list) {
        return list == null ? "null" : list.toString();
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, so the caller waits instead of
        // trying to connect.
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but still connecting also counts as unavailable.
        return info == null || !info.isConnected();
    }

    /** "manufacturer-model__android__release", the client description sent on connect. */
    public static String getClientUa(Context context) {
        // Spaces are replaced only in the manufacturer and model part, so "Acme Co" with model "X
        // 1" on release 9 gives "Acme_Co-X_1__android__9".
        return (Build.MANUFACTURER + "-" + Build.MODEL).replace(' ', '_') + "__android__"
                + Build.VERSION.RELEASE;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // For example "en_US"; a locale without a country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // Any failure while reading the Wi-Fi service is logged and falls through to the empty
            // result.
            LogUtil.warning("getMacAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * The hardware serial where the system gives it, else the device's ANDROID_ID.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceSerial(Context context) {
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            // The serial is used only when it is present and not the Build.UNKNOWN marker;
            // otherwise ANDROID_ID, which may be null, so the result is then "".
            serial = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return serial == null ? "" : serial;
    }

    /** True inside the Weibo client itself (package com.sina.weibo). */
    public static boolean isWeiboClient(Context context) {
        return "com.sina.weibo".equals(context.getPackageName());
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        // A plain file counts as its own length, which ends the recursion.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] files = dir.listFiles();
        // A folder that cannot be listed adds zero rather than failing the whole sum.
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * User logs go to the app's "&lt;package&gt;.userlog" provider, so they are on only when the
     * app declares one.
     */
    public static boolean isUserLogEnabled(Context context) {
        return context.getPackageManager()
                .resolveContentProvider(context.getPackageName() + ".userlog", 0) != null;
    }

    /** Application meta-data of the manifest. */
    public static final class MetaData {

        private MetaData() {
        }

        /** The meta-data value as text, or null when absent. */
        public static String getValue(Context context, String key) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.containsKey(key)) {
                    Object value = info.metaData.get(key);
                    // A non-text value such as an integer 5 comes back as "5"; a key that exists
                    // with a null value gives null.
                    return value == null ? null : String.valueOf(value);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is only logged, and the method returns null as for a missing
                // key.
                LogUtil.error("MetaData: " + e.getMessage());
            }
            return null;
        }
    }
}
