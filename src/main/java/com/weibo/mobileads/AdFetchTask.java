package com.weibo.mobileads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.net.WeiboNet;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.SdkClickConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts the request parameters (with the counters in "action", "refreshcount" and
 * "background_delay_times") to the ad server. A fetch caches the ads of the reply for posIds
 * (downloading their files); a stats upload only sends. After a successful reply the counters that
 * were sent are cleared, then the listener hears onAdReady or onAdFailed.
 * The reply: {"ads":[ad...], "background_delay_display_time":s, "quick_click_time":ms,
 * "quick_click_times":n, "quick_click_noshow_time":ms}, the settings being optional.
 */
public final class AdFetchTask extends AdAsyncTask {

    /**
     * The ad server's address. Public and non-final, so a host can point it at another server.
     */
    public static String serverUrl = "http://sdkapp.mobile.example/interface/sdk/sdkad.php";

    public AdRequestListener listener = null;

    private Context context;
    private String posIds;
    private Map<String, Object> params;
    private boolean statsOnly;

    public AdFetchTask(Context context, String posIds, Map<String, Object> params) {
        this(context, posIds, params, false);
    }

    public AdFetchTask(Context context, String posIds, Map<String, Object> params, boolean statsOnly) {
        this.context = context.getApplicationContext();
        this.posIds = posIds;
        this.params = params;
        this.statsOnly = statsOnly;
    }

    /**
     * Returns null on success, otherwise the error code for the listener.
     */
    @Override
    protected Object doInBackground(Object... args) {
        if (TextUtils.isEmpty(posIds) || params == null) {
            return AdRequest.ErrorCode.INVALID_REQUEST;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                bundle.putString(entry.getKey(), entry.getValue().toString());
            }
        }
        JSONObject reply;
        try {
            String response = WeiboNet.postRequest(context, serverUrl, bundle);
            reply = new JSONObject(response);
        } catch (JSONException e) {
            AdLog.logError("AdFetchTask reply", e);
            return AdRequest.ErrorCode.INTERNAL_ERROR;
        } catch (Exception e) {
            AdLog.logError("AdFetchTask request", e);
            return AdRequest.ErrorCode.NETWORK_ERROR;
        }

        if (reply.has("background_delay_display_time")) {
            AdPrefs.putInt2(context, "background_delay_display_time", reply.optInt("background_delay_display_time"));
        }
        if (reply.has("quick_click_time")) {
            AdPrefs.putLong2(context, "quick_click_time", reply.optLong("quick_click_time"));
        }
        if (reply.has("quick_click_times")) {
            AdPrefs.putInt2(context, "quick_click_times", reply.optInt("quick_click_times"));
        }
        if (reply.has("quick_click_noshow_time")) {
            AdPrefs.putLong2(context, "quick_click_noshow_time", reply.optLong("quick_click_noshow_time"));
        }

        // The counters in this request reached the server, so they start again from zero.
        if (params.get("action") != null) {
            for (String posId : posIds.split(",")) {
                AdCacheDb.getInstance(context).resetCounters(posId);
                AdPvDao.getInstance(context).clearPv(posId);
                AdRefreshDao.getInstance(context).clearRefreshCount(posId);
            }
            AdLinkTipsDao.getInstance(context).clearLinkTips();
        }
        if (params.get("background_delay_times") != null && SdkClickConfig.cachedEntries != null) {
            SwitchTimeStore.getInstance(context).markSwitchTimesUploaded(SdkClickConfig.cachedEntries);
            SwitchTimeStore.getInstance(context).deleteUploadedSwitchTimes();
        }

        if (statsOnly) {
            return null;
        }
        JSONArray ads = reply.optJSONArray("ads");
        if (ads == null) {
            return AdRequest.ErrorCode.NO_FILL;
        }
        List<AdInfo> adInfos = new ArrayList<AdInfo>();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject adJson = ads.optJSONObject(i);
            if (adJson == null) {
                continue;
            }
            // Builds the ad and downloads its files; an ad whose files did not arrive is left out.
            AdInfo adInfo = new AdInfo(context, adJson);
            if (adInfo.valid) {
                adInfos.add(adInfo);
            }
        }
        AdCacheDb.getInstance(context).replaceAds(posIds, adInfos);
        return adInfos.isEmpty() ? AdRequest.ErrorCode.NO_FILL : null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onAdReady();
        } else {
            listener.onAdFailed((AdRequest.ErrorCode) result);
        }
    }
}
