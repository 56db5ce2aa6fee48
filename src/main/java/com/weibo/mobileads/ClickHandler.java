/*
 * Handles the /clickad path: only for an AdViewHost controller does it call onAdDisplayed and
 * report the message handled; any other controller gets false and no call.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.controller.AdViewHost;
import com.weibo.mobileads.controller.BaseAdController;

import java.util.HashMap;

/**
 * Handles the /clickad message
 */
public final class ClickHandler implements UrlHandler {

    @Override
    public boolean handle(final BaseAdController controller, HashMap<String, String> params, WebView webView) {
        boolean handled = false;
        if(controller instanceof AdViewHost){
            handled = true;
            controller.onAdDisplayed();
        }
        return handled;
    }
}
