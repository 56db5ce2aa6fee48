/*
 * Lazily created singleton that keeps the LocationManager and a listener recording the latest
 * position. The listener overwrites locationLog with "latitude x longitude" on each update.
 * Nothing in this class registers the listener with the manager.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Describe:  位置追踪统计类
 */
public final class LocationTracker {

    /**
     * Taken from the context passed to the first getInstance call.
     */
    private LocationManager locationManager;  // 位置管理器
    private static LocationTracker instance = null; // LocationTracker单例对象
    /**
     * Reused builder holding only the latest fix; empty until an update arrives.
     */
    public StringBuilder locationLog  = new StringBuilder ();  // 获取的当前位置字符串
    /**
     * 位置监听器
     */
    public LocationListener locationListener = new LocationListener () {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        /**
         * 当位置发生改变时，将当前位置字符串写入locationLog
         * @param location Location 当前经纬度封装的对象
         */
        @Override
        public void onLocationChanged(Location location) {
            // Example: lat 39.9, lon 116.4 gives "39.9x116.4".
            double lon = location.getLongitude ();
            double lat = location.getLatitude ();
            // Clearing first keeps one fix in the log instead of appending every update.
            locationLog.setLength (0);
            locationLog = locationLog.append (lat).append ("x").append (lon);
        }
    };

    /**
     * Keeps only the system service, not the context itself.
     */
    private LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    /**
     * 返回单例实例
     * @param context 上下文
     * @return LocationTracker
     */
    public static LocationTracker getInstance(Context context) {
        // The context of later calls is ignored once an instance exists.
        if (instance == null) {
            instance = new LocationTracker (context);
        }
        return instance;
    }

}
