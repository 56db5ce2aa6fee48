/*
 * Handles the /close path: only when the WebView is an AdWebView does it close that ad's activity
 * and return true; other WebViews leave it unhandled.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.controller.BaseAdController;

import java.util.HashMap;

/**
 * Handles the /close message
 */
public final class CloseHandler implements UrlHandler {

    @Override
    public boolean handle(final BaseAdController controller, HashMap<String, String> params, WebView webView) {
        boolean handled = false;
        if(webView instanceof AdWebView){
            handled = true;
            ((AdWebView)webView).closeAdActivity();
        }
        
        return handled;
    }
}
