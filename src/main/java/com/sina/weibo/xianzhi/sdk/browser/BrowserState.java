/*
 * Per-fragment holder, created by WebViewFragment, for a dialog reference and a mode value.
 */
package com.sina.weibo.xianzhi.sdk.browser;

public final class BrowserState {

    private android.support.v7.app.AlertDialog dialog = null;

    private int mode = 0;
}
