/*
 * A WebView set up once in its constructor for ad pages: scripts on, file access on, a transparent
 * background and no scrollbars, so the page draws over whatever lies beneath it.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows an HTML5 ad unpacked in the ad cache (file:// .../WBAdRootDir/index.html).
 */
public class Html5AdView extends WebView {

    public Html5AdView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
