/*
 * Builds the query parameters shared by requests and the cookie header map, plus helpers for the
 * device id, user agent and SUB cookie. Both maps are NetParamHashMaps, whose put drops null or
 * empty values, so a missing value is left out and never sent empty. Logged-in requests carry a
 * session value and a hashed sign; guests carry a guest uid instead.
 */
package com.sina.weibo.xianzhi.sdk.network.params;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.HashUtil;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.HashMap;

public final class CommonParams {

    private static String signSecret = "SIGN_SECRET_PLACEHOLDER";


    public static HashMap<String, String> buildCommonParams() {

        NetParamHashMap params = new NetParamHashMap();
        // Seconds since the epoch: 1700000000123 ms gives 1700000000. The same value feeds the
        // sign and the "time" parameter.
        long time = ( System.currentTimeMillis() / 1000 );

        String no = "" + time;

        params.put("ac", NetworkUtil.getNetworkTypeName());
        // Logged-in users send their session and a sign, guests send their uid.
        if (LoginChecker.isLoggedIn()) {
            // gsid wins over token. If both are empty, no session parameter is sent and an empty
            // string enters the sign.
            String gsid = "";
            if (!TextUtils.isEmpty(LoginChecker.gsid)) {
                gsid = LoginChecker.gsid;
                params.put("gsid", LoginChecker.gsid);
            } else if (!TextUtils.isEmpty(LoginChecker.token)) {
                gsid = LoginChecker.token;
                params.put("token", LoginChecker.token);
            }
            // The hash input is time, secret, from, session value and device id, concatenated in
            // this exact order.
            params.put("sign", HashUtil.hash(
                    no + signSecret + AppInfoUtils.getXianzhiFrom() + gsid + getDeviceId()
            ));
        } else {
            params.put("uid", GuestSession.getGuestUid(AppContext.getTopActivity()));
        }

        // 其它公共参数
        params.put("time", String.valueOf(time));
        params.put("vt", "3");
        params.put("from", AppInfoUtils.getXianzhiFrom());
        params.put("wm", ChannelUtils.getWmChannel());
        params.put("imei", getDeviceId());
        params.put("ip", NetworkUtil.getLocalIpAddress());
        params.put("aid", GuestSession.getAid());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("did", (String) ManagerProvider.getPrimaryManager().deviceId.value);
        params.put("ua", getUserAgent());

        // screen resolution as "<width>x<height>"
        Context context = AppContext.application;
        String pix;
        if (context == null) {
            pix = "";
        } else {
            // Computed only while the cache is zero or less; without a WindowManager the cache
            // stays unset and that value is sent as the height.
            if (ScreenUtils.screenHeightCache <= 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealMetrics(metrics);
                    // The real display height minus 126 dp as converted by dpToPx. If that
                    // conversion gives 378, 2340 px becomes 1962, and a width of 1080 yields
                    // "1080x1962".
                    ScreenUtils.screenHeightCache = metrics.heightPixels - ScreenUtils.dpToPx(126.0F);
                }
            }
            int height = ScreenUtils.screenHeightCache;
            pix = String.valueOf(ScreenUtils.getScreenWidth(context)) + "x" + String.valueOf(height);
        }
        params.put("pix", pix);

        return params;
    }

    /**
     * Build request header that carries the cookies.
     */
    public static NetParamHashMap buildCookieHeaders(String url) {
        final NetParamHashMap headers = new NetParamHashMap();
        final String host = Uri.parse(url).getHost();

        if (!TextUtils.isEmpty(host)) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieStr = cookieManager.getCookie(host);
                // A null host returns an empty map; putParam drops a null cookie; a CookieManager
                // exception is swallowed and keeps entries already added.
                headers.putParam("Cookie", cookieStr);
                headers.putParam("AccountUser-Agent", getUserAgent());
            } catch (Exception e) {
            }
        }
        return headers;
    }

    /**
     * Tries LoginChecker.imei, then the stored deviceId setting, then a fixed fallback string, so
     * the result is never empty.
     */
    private static String getDeviceId() {
        String imei = "0000000000000000";
        if (!TextUtils.isEmpty(LoginChecker.imei)) {
            imei = LoginChecker.imei;
        } else {
            imei = (String) ManagerProvider.getPrimaryManager().deviceId.value;
            if (TextUtils.isEmpty(imei)) {
                imei = "0000000000000000";
            }
        }
        return imei;
    }

    /**
     * Builds MANUFACTURER-MODEL__xianzhi__version__android__android plus the release. Whitespace
     * in the version becomes "_", so "2.1 beta" gives "2.1_beta", and a failing lookup gives
     * "unknown".
     */
    public static String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append(android.os.Build.MANUFACTURER).append("-").append(android.os.Build.MODEL);
        builder.append("__");
        builder.append("xianzhi");
        builder.append("__");
        try {
            builder.append(AppInfoUtils.getVersionName().replaceAll("\\s+", "_"));
        } catch (Exception e) {
            builder.append("unknown");
        }
        builder.append("__android__android").append(android.os.Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * Extract the Cookie item whose name is SUB from the all string of cookies.
     */
    public static String extractSubCookie(String rawCookie) {
        // Takes the text after the first "SUB=" up to the next ";" or the end: "a=1; SUB=xyz; b=2"
        // gives "xyz". Null, empty or SUB-less input gives "".
        String result = "";
        if (TextUtils.isEmpty(rawCookie) || !rawCookie.contains("SUB=")) {
            return result;
        }
        result = rawCookie.substring(rawCookie.indexOf("SUB=") + 4);
        if (result.contains(";")) {
            result = result.substring(0, result.indexOf(";"));
        }
        return result;
    }
}
