/*
 * Contract for one dxmsg or dxad path handler, called by DxUrlDispatcher with the parsed query
 * params.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.controller.BaseAdController;

import java.util.HashMap;

/**
 * Handler for a dxmsg path
 */
public interface UrlHandler {

    /**
     * The return value becomes dispatch's result; false means the URI was not handled.
     */
    boolean handle(BaseAdController baseAdController, HashMap<String, String> params, WebView webView);

}
