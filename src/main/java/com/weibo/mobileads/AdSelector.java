/*
 * Chooses the next cached ad to show for an ad position by rotating through the candidate list.
 * The rotation state is a preference keyed by "next_tips_adid" plus the controller's token id, and
 * it holds the id expected next. Each call returns the ad with that id and stores its successor's
 * id, wrapping around to the first ad. selectFlashAd adds a one-time session pick for banner
 * controllers and keeps ads that have link ads out. AdRequestTask creates an instance per request,
 * reads its selectedAd, and uses the static lastInitTime to purge expired cache once.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.mobileads.controller.AdViewHost;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public final class AdSelector {
    /**
     * Stays -1 until the first request purges expired records; shared by every request in the
     * process.
     */
    static long lastInitTime = -1;

    /**
     * Result slot, overwritten by AdRequestTask on each loop pass.
     */
    AdInfo selectedAd;

    AdSelector(){
        selectedAd = null;
    }

    /**
     * A null or empty list returns null without touching the stored rotation id.
     */
    static AdInfo selectAd(AdViewHost controller, Context context, List<AdInfo> ads){
        AdInfo selectedAd = null;

        String adId = AdPrefs.getString3(context, "next_tips_adid" + controller.getTokenId(), "");

        if (ads != null && !ads.isEmpty()) {
            if (!TextUtils.isEmpty(adId)){
                /*寻找上次下发的广告在新广告列表里的位置*/
                int len = ads.size();
                // With a single ad, that ad is chosen and stored as next, so rotation stays on it.
                if (len == 1){
                    selectedAd = ads.get(0);
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), selectedAd.adId);
                }else {
                    // Example: for ads [A,B,C] with stored id B, B is returned and C is stored;
                    // with stored C, C is returned and A is stored.
                    for (int i = 0; i < len; i++) {
                        if (adId.equals(ads.get(i).adId)) {
                            selectedAd = ads.get(i);
                            if (i == ads.size() - 1) {
                                AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(0).adId);
                            } else {
                                AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(i + 1).adId);
                            }
                            break;
                        }
                    }
                }
            }

            // 如果没有找到或者是首次请求，则使用广告列表的第一条
            if (selectedAd == null) {
                // Also covers a stored id that is no longer listed: stored D with [A,B] returns A
                // and stores B.
                selectedAd = ads.get(0);
                if (ads.size() > 1) {
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(1).adId);
                }else{
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), selectedAd.adId);
                }
            }
        }
        return selectedAd;
    }

    /**
     * Uses the same rotation as selectAd, plus a one-time session pick and link-ad exclusion for
     * banner controllers.
     */
    static AdInfo selectFlashAd(AdViewHost controller, Context context, List<AdInfo> ads, String uid) {
        AdInfo selectedAd = null;

        final String KEY_PREVIOUS_FLASH_AD = "key_previous_flash_ad";
        String adId = null;

        if (ads != null && !ads.isEmpty()) {
            if (controller instanceof BannerAdController) {
                // The session token is used once: it is set to null after this check whether or
                // not it matched.
                if (!TextUtils.isEmpty(AdUtil.sessionToken)) {
                    // The session pick applies only when the session key equals this banner's uid
                    // and the ad id equals both the token and the stored previous flash ad id.
                    if (AdUtil.sessionKey != null && uid != null && AdUtil.sessionKey.equals(uid)) {
                        adId = AdUtil.sessionToken;
                        if (!TextUtils.isEmpty(adId)) {
                            int len = ads.size();
                            String previousFlashAd = AdPrefs.getString3(context, KEY_PREVIOUS_FLASH_AD, "");
                            for (int i = 0; i < len; i++) {
                                AdInfo ad = ads.get(i);
                                if (adId.equals(ad.adId) && adId.equals(previousFlashAd)) {
                                    selectedAd = ad;
                                    if (len == 1) {
                                        AdPrefs.putString2(context,"next_tips_adid" + controller.getTokenId(), ad.adId);
                                    }
                                    if (i == ads.size() - 1) {
                                        AdPrefs.putString2(context,"next_tips_adid" + controller.getTokenId(), ads.get(0).adId);
                                    } else {
                                        AdPrefs.putString2(context,"next_tips_adid" + controller.getTokenId(), ads.get(i + 1).adId);
                                    }
                                }
                            }
                        }
                    }
                    AdUtil.sessionToken = null;
                }

                if (selectedAd != null){
                    // A session pick returns here and skips both the link-ad filter and the final
                    // link-ad check.
                    return selectedAd;
                }
                List<AdInfo> canshow = new ArrayList<AdInfo>();
                for (AdInfo ad : ads) {
                    if (!ad.hasLinkAd()) {
                        canshow.add(ad);
                    }
                }
                if (canshow.isEmpty()) {
                    // If every candidate has a link ad, a banner gets no ad.
                    return null;
                }
                ads = canshow;
            }

            adId = AdPrefs.getString3(context, "next_tips_adid" + controller.getTokenId(), "");

            if (!TextUtils.isEmpty(adId)){
                int len = ads.size();
                if (len == 1){
                    selectedAd = ads.get(0);
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), selectedAd.adId);
                }else {
                    for (int i = 0; i < len; i++) {
                        AdInfo ad = ads.get(i);
                        // Unlike selectAd, the stored id matches only an ad with an empty
                        // linkAdId; otherwise the first ad is used.
                        if (adId.equals(ad.adId) && TextUtils.isEmpty(ad.linkAdId)) {
                            selectedAd = ads.get(i);
                            if (i == ads.size() - 1) {
                                AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(0).adId);
                            } else {
                                AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(i + 1).adId);
                            }
                            break;
                        }
                    }
                }
            }

            // 如果没有找到或者是首次请求，则使用广告列表的第一条
            if (selectedAd == null) {
                selectedAd = ads.get(0);
                if (ads.size() > 1) {
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), ads.get(1).adId);
                }else {
                    AdPrefs.putString2(context, "next_tips_adid" + controller.getTokenId(), selectedAd.adId);
                }
            }
            // The fallback can land on an ad with a link ad (for example, for non-banner
            // controllers, which skip the filter). Such an ad is discarded, but the rotation id
            // written above stays advanced.
            if (selectedAd.hasLinkAd()){
                selectedAd = null;
            }
        }
        return selectedAd;
    }
}
