/*
 * Holds click-reporting settings shared across the process: an endpoint chosen on each call by a
 * feature switch, a mutable parameter map, and a list of cached counters.
 */
package com.weibo.mobileads.util;

import com.weibo.mobileads.model.Counters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SdkClickConfig {

    public static final class ClickUrl {

        /**
         * Checked on every call, so turning the ad_https_enable switch on or off changes the
         * endpoint without a restart.
         */
        public static final String getClickUrl() {
            return AdUtil.isGreyFeatureEnabled("ad_https_enable") ? "https://sdkclick.adsdk.example/interface/sdk/sdkclick.php"
                    : "http://sdkclick.mobile.example/interface/sdk/sdkclick.php";
        }
    }

    public static final Map<String, String> urlParams = new HashMap<String, String>();
    public static ArrayList<Counters> cachedEntries = null;

}
