// Stand-in for the maker's native com.sina.deviceidjnisdk.DeviceIdFactory (not served): computes a device id from the
// device's own values (ANDROID_ID, build fields, package) as an MD5 hex string.
package com.sina.deviceidjnisdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DeviceIdFactory {
    private static DeviceIdFactory instance;
    private final Context context;
    private String deviceId;

    private DeviceIdFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceIdFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdFactory(context);
        }
        return instance;
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|"
                    + Build.DEVICE + "|" + Build.HARDWARE + "|" + context.getPackageName();
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                deviceId = sb.toString();
            } catch (Exception e) {
                deviceId = "";
            }
        }
        return deviceId;
    }
}
