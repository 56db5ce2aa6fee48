/*
 * Expands placeholder tokens such as __IMEI__ or __TS__ in monitoring URLs with current device
 * values, then stores each expanded URL in shared preferences with an expiry time, together with
 * its original template. reportMonitorUrls and reportClickUrls pass each URL in a list to
 * trackUrl. The single instance captures its context once at construction and reuses one values
 * map, rebuilt on every call.
 */
package com.weibo.mobileads.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.weibo.mobileads.AdRequestParams;
import com.weibo.mobileads.DeviceInfo;
import com.weibo.mobileads.LocationTracker;
import com.weibo.mobileads.PrefsUtil;
import com.weibo.mobileads.RequestInfo;
import com.weibo.mobileads.SharedHolder;
import com.weibo.mobileads.StringEncoder;
import com.weibo.mobileads.model.MonitorInfo;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.Md5Util;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class WeiboAdTracking implements Serializable {

	/**
	 * Volatile so the double-checked creation in getInstance never hands out a half-built object.
	 */
	private static volatile WeiboAdTracking instance;
	private SharedHolder sendEventMessage;
	private ActionLogListener actionLogListener;
	/**
	 * Holds the context and the placeholder values map; trackUrl replaces the map on every call.
	 */
	private AdRequestParams recordEventMessage;
	ScheduledExecutorService ioMonitorWrokThread;
	boolean isBackground;

	private WeiboAdTracking() {
		// URLs are expanded with the SDK's application context, which FlashAd sets.
		recordEventMessage = new AdRequestParams();
		recordEventMessage.context = AdUtil.appContext;
	}

	public static WeiboAdTracking getInstance() {
		if (instance == null) {
			synchronized (WeiboAdTracking.class) {
				if (instance == null) {
					instance = new WeiboAdTracking();
				}
			}
		}
		return instance;
	}

	/**
	 * Only http or https URLs are handled; others are ignored, and any exception is printed and
	 * discarded.
	 */
	public final void trackUrl(String url) {
		if (URLUtil.isNetworkUrl(url)) {
			try {
				if (recordEventMessage != null) {
					AdRequestParams adRequestParams = recordEventMessage;
					boolean isEmulator;
					// Devices reporting the well-known emulator ANDROID_ID are not tracked
					String imeiId = Settings.Secure.getString(
							adRequestParams.context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if ((imeiId != null && imeiId
							.equals("9774d56d682e549c"))) {
						isEmulator = true;
					} else {
						isEmulator = false;
					}
					boolean isTracking = !isEmulator;
					if (isTracking) {
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.timestamp = System.currentTimeMillis();
						requestInfo.content = url;
						requestInfo.params = null;
						Context context = adRequestParams.context;
						Map<String, String> values = new HashMap<>();
						// The location log is substituted as text for __LBS__.
						values.put("__LBS__", LocationTracker.getInstance(context).locationLog.toString());
						WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
						WifiInfo wifiInfo;
						String macAddress;
						// Without a Wi-Fi manager or connection info the MAC is an empty string,
						// which is still hashed; otherwise colons are removed and letters
						// uppercased before MD5.
						if (wifiManager != null && (wifiInfo = wifiManager.getConnectionInfo()) != null) {
							macAddress = wifiInfo.getMacAddress();
						} else {
							macAddress = "";
						}
						if (macAddress != null) {
							values.put("__MAC__", Md5Util.md5(macAddress.replaceAll(":", "").toUpperCase()));
						}
						// The hashed device id is made once and cached: a missing, blocked or
						// shorter-than-15-character system id is replaced by a random 64-bit hex
						// value, hashed with MD5 and saved, so later calls reuse it.
						String androidId = context.getSharedPreferences(
								"cn.com.mma.mobile.tracking.other", Context.MODE_PRIVATE)
								.getString("android_id", "");
						if (androidId == null || androidId.equals("") || androidId.equals("null")) {
							String rawAndroidId = Settings.Secure.getString(
									context.getContentResolver(),
									Settings.Secure.ANDROID_ID);
							if (rawAndroidId == null || rawAndroidId.equals("9774d56d682e549c")
									|| rawAndroidId.length() < 15) {
								SecureRandom random = new SecureRandom();
								rawAndroidId = new BigInteger(64, random).toString(16);
							}
							androidId = StringEncoder.md5(rawAndroidId);
							PrefsUtil.putPreference(context,
									"cn.com.mma.mobile.tracking.other", "android_id",
									androidId);
						}
						values.put("__ANDROIDID__", androidId);
						values.put("__OSVS__", Build.VERSION.RELEASE);
						values.put("__TERM__", Build.MODEL);
						// Type 1 is ConnectivityManager.TYPE_WIFI; __WIFI__ is "1" only while that
						// network is connected.
						NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
								.getNetworkInfo(1);
						values.put("__WIFI__",
								wifiNetworkInfo != null
										&& wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED
										? "1" : "0");
						values.put("__ANAME__", DeviceInfo.getAppName(context));
						values.put("__AKEY__", context.getPackageName());
						values.put("__OSVS__", Build.VERSION.RELEASE);
						values.put("__OS__", "0");
						WindowManager windowManager = (WindowManager) context.getSystemService("window");
						DisplayMetrics metrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(metrics);
						values.put("__SCWH__", metrics.widthPixels + "x" + metrics.heightPixels);
						values.put("__IMEI__", DeviceInfo.getDeviceId(context, true));
						values.put("__IMEIORI__", DeviceInfo.getDeviceId(context, false));
						values.put("__SDKVS__", "4.1.0");
						String uid = AdUtil.getWeiboUid(context, false);
						if (!TextUtils.isEmpty(uid)) {
							// The user id is sent only as its MD5 hash, or as an empty string when
							// there is none.
							values.put("__UID__", Md5Util.md5(uid));
						} else {
							values.put("__UID__", "");
						}
						adRequestParams.values = values;
						if (requestInfo.params != null
								&& requestInfo.params.size() > 0
								&& adRequestParams.values != null) {
							adRequestParams.values.putAll(requestInfo.params);
						}
						// __IDFA__, __IDFAMD5__ and __OPENUDID__ are removed, and every other
						// known token is replaced with its URL-encoded value. Tokens are regex
						// patterns, but their letters and underscores match literally, and
						// __IMEI__ does not match inside __IMEIORI__.
						String realUrl = requestInfo.content;
						if (realUrl.contains("__IDFA__")) {
							realUrl = realUrl.replaceAll("__IDFA__", "");
						}
						if (realUrl.contains("__IDFAMD5__")) {
							realUrl = realUrl.replaceAll("__IDFAMD5__", "");
						}
						if (realUrl.contains("__OPENUDID__")) {
							realUrl = realUrl.replaceAll("__OPENUDID__", "");
						}
						if (realUrl.contains("__ACTION_CODE__")) {
							realUrl = realUrl
									.replaceAll(
											"__ACTION_CODE__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__ACTION_CODE__")));
						}
						if (realUrl.contains("__ANDROIDID__")) {
							realUrl = realUrl
									.replaceAll(
											"__ANDROIDID__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__ANDROIDID__")));
						}
						if (realUrl.contains("__IMEI__")) {
							realUrl = realUrl
									.replaceAll(
											"__IMEI__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__IMEI__")));
						}
						if (realUrl.contains("__IMEIORI__")) {
							realUrl = realUrl
									.replaceAll(
											"__IMEIORI__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__IMEIORI__")));
						}
						if (realUrl.contains("__UID__")) {
							realUrl = realUrl
									.replaceAll(
											"__UID__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__UID__")));
						}
						if (realUrl.contains("__WIFI__")) {
							realUrl = realUrl
									.replaceAll(
											"__WIFI__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__WIFI__")));
						}
						if (realUrl.contains("__TERM__")) {
							realUrl = realUrl
									.replaceAll(
											"__TERM__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__TERM__")));
						}
						if (realUrl.contains("__LBS__")) {
							realUrl = realUrl
									.replaceAll(
											"__LBS__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__LBS__")));
						}
						if (realUrl.contains("__MAC__")) {
							realUrl = realUrl
									.replaceAll(
											"__MAC__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__MAC__")));
						}
						if (realUrl.contains("__AKEY__")) {
							realUrl = realUrl
									.replaceAll(
											"__AKEY__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__AKEY__")));
						}
						if (realUrl.contains("__ANAME__")) {
							realUrl = realUrl
									.replaceAll(
											"__ANAME__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__ANAME__")));
						}
						if (realUrl.contains("__OS__")) {
							realUrl = realUrl
									.replaceAll(
											"__OS__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__OS__")));
						}
						if (realUrl.contains("__OSVS__")) {
							realUrl = realUrl
									.replaceAll(
											"__OSVS__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__OSVS__")));
						}
						if (realUrl.contains("__SCWH__")) {
							realUrl = realUrl
									.replaceAll(
											"__SCWH__",
											StringEncoder
													.urlEncode(adRequestParams.values
															.get("__SCWH__")));
						}
						// __TS__ takes the millisecond time recorded when this call started.
						if (realUrl.contains("__TS__")) {
							realUrl = realUrl.replaceAll("__TS__", StringEncoder
									.urlEncode(String
											.valueOf(requestInfo.timestamp)));
						}
						// Stored entries expire three days after the event
						long expires = Long.valueOf(requestInfo.timestamp)
								+ 259200000L;
						// Keyed by the expanded URL with its expiry time as the value, so tracking
						// an identical URL again only moves its expiry.
						SharedPreferences preference = adRequestParams.context
								.getSharedPreferences(
										"cn.com.mma.mobile.tracking.normal",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preference.edit();
						edit.putLong(realUrl, expires);
						edit.apply();
						// Maps the expanded URL back to the original template.
						PrefsUtil.putPreference(adRequestParams.context,
								"cn.com.mma.mobile.tracking.url.ori", realUrl,
								requestInfo.content);
						// An action code is stored under the expanded URL plus "ad_act_code" only
						// when its encoded form is non-empty.
						if (adRequestParams.values != null) {
							String actioncode = StringEncoder
									.urlEncode(adRequestParams.values
											.get("__ACTION_CODE__"));
							if (!TextUtils.isEmpty(actioncode)) {
								PrefsUtil.putPreference(
										adRequestParams.context,
										"cn.com.mma.mobile.tracking.url.ori",
										realUrl
												+ "ad_act_code",
										actioncode);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty list does nothing; null entries are skipped, and each monitorUrl goes
	 * through trackUrl.
	 */
	public final void reportMonitorUrls(List<MonitorInfo> monitorInfos) {
		if (monitorInfos != null && monitorInfos.size() > 0) {
			for (int i = 0; i < monitorInfos.size(); i++) {
				MonitorInfo monitorInfo = monitorInfos.get(i);
				if (monitorInfo != null) {
					trackUrl(monitorInfos.get(i).monitorUrl);
				}
			}
		}
	}

	/**
	 * Same as reportMonitorUrls, but sends each entry's monitorClickUrl.
	 */
	public final void reportClickUrls(List<MonitorInfo> monitorInfos) {
		if (monitorInfos != null && monitorInfos.size() > 0) {
			for (int i = 0; i < monitorInfos.size(); i++) {
				MonitorInfo monitorInfo = monitorInfos.get(i);
				if (monitorInfo != null) {
					trackUrl(monitorInfo.monitorClickUrl);
				}
			}
		}
	}
}
