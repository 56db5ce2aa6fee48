/*
 * Routes a tapped ad link taken from the event data key "u". Web links (http or https) go to the
 * ad opener activity, unless the controller has a marker or the ad view has a webview delegate
 * registered. Every other scheme is parsed as an intent URI and started directly. launchIntentUrl
 * is the fallback for non-web links and reports whether an activity was actually started.
 */
package com.weibo.mobileads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.view.AdOpenerActivity;

import java.net.URISyntaxException;
import java.util.HashMap;

public final class UrlOpener {

    public static boolean handleUrlClick(BaseAdController controller, HashMap<String, String> eventData) {
        String url = eventData.get("u");
        // A null or empty "u" returns false, which tells the caller that nothing handled the
        // click.
        if (url == null || url.length() <= 0) return false; // invalid url

        if (url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://")) {
            if (controller.getMarker() != null) {
                // do nothing.
            } else if (controller.getAdView().getmAdWebviewDelegate() != null) {
                // do nothing. a delegate is registered.
            } else {
                // hand the url to the opener
                AdOpenerActivity.launch(controller, new AdAction("browser", eventData));
            }
            // Web links report true even in the marker and delegate branches, where nothing is
            // launched here.
            return true;
        } else {
            return launchIntentUrl(controller.context, url);
        }
    }

    private static boolean launchIntentUrl(Context context, String url) {
        boolean launched = false;
        if (!TextUtils.isEmpty(url)) {
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME lets "intent:" strings carry an action, package and extras. A
                // malformed string leaves intent null, so the method returns false.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ignore) {
            }

            if (intent != null) {
                PackageManager pm = context.getPackageManager();
                // Resolving first means a URI that no installed activity accepts is dropped
                // instead of being started.
                ResolveInfo info = pm.resolveActivity(intent, 0);
                if (info != null) {
                    try {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // The intent is marked BROWSABLE and its explicit component and selector
                        // are cleared. This limits the launch to activities that accept browsable
                        // intents. setSelector is only available from API 15.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        // setFlags replaces any flags parsed from the URI. NEW_TASK lets the start
                        // succeed from a non-activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        launched = true;
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            }
        }
        return launched;
    }
}
