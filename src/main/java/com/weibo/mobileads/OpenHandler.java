/*
 * Handles the /open path by the a parameter. openUrl and downloadAndRun go through UrlOpener and
 * return its result, or false when they cannot run. webapp and browser start AdOpenerActivity with
 * that action, and any other non-null value starts it as an intent; these always return true. A
 * missing a returns false.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.UrlOpener;
import com.weibo.mobileads.view.AdOpenerActivity;

import java.util.HashMap;

/**
 * Handles the /open message
 */
public final class OpenHandler implements UrlHandler {

    @Override
    public boolean handle(BaseAdController controller, HashMap<String, String> params, WebView webView) {

        // Set by DxUriBuilder for dxmsg links or to intent by DxUrlDispatcher for dxad launch
        // links.
        String action = params.get("a");
        // Starts true, so branches that only launch the opener activity report success.
        boolean handled = true;
        if (action == null) {
            handled = false;
        } else if (action.equals("openUrl")) {
            // Result comes from UrlOpener, which reads the target from params.
            handled = UrlOpener.handleUrlClick(controller, params);
        } else if (action.equals("downloadAndRun")) {
            // Download-and-run needs the AdInfo held by a banner controller; other controllers or
            // missing info give false.
            if (controller instanceof BannerAdController) {
                AdInfo adInfo = ((BannerAdController) controller).getAdInfo();
                if (adInfo != null) {
                    // If the app is not installed or cannot launch, the ad URL is opened instead
                    // through a fresh map that holds only u.
                    if (!AdUtil.launchAppIfInstalled(controller.context, adInfo.downloadPackageName, adInfo.downloadActivity, adInfo.downloadVersion)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("u", adInfo.adUrl);
                        handled = UrlOpener.handleUrlClick(controller, map);
                    } else {
                        // A successful app launch leaves handled false.
                        handled = false;
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else if (action.equals("webapp")) {
            AdOpenerActivity.launch(controller, new AdAction("webapp", params));
        } else if (action.equals("browser")) {
            AdOpenerActivity.launch(controller, new AdAction("browser", params));
        } else {
            // Unknown actions, such as app, map, call or intent, all go through the intent action
            // with the full params.
            AdOpenerActivity.launch(controller, new AdAction("intent", params));
        }
        return handled;
    }
}
