/*
 * A WebView that reports scroll changes through one settable ScrollChangedCallback.
 * onScrollChanged lets WebView do its own handling first, then notifies the callback without
 * arguments, so the listener must read positions such as getScrollY() itself, as WebViewFragment
 * does. Setting a callback replaces the previous one, and null stops notifications.
 */
package com.sina.weibo.xianzhi.sdk.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    private ScrollChangedCallback onScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context,  attrs, defStyle, defStyleRes);
    }

    public ObservableWebView(Context context, AttributeSet attr, int defStyle, boolean privateBrowsing){
        super(context, attr, defStyle, privateBrowsing);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super so the view's scroll position is already updated when the callback
        // reads it.
        if (onScrollChangedCallback != null) onScrollChangedCallback.onScrollChanged2();
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback 
    		onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface ScrollChangedCallback {
        void onScrollChanged2();
    }
}
