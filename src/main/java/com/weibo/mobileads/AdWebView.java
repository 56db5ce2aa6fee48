/*
 * A WebView for ad content that hides itself when its fixed ad size does not fit the space it is
 * given. The constructor sets a transparent background, the shared user agent, hidden scroll bars,
 * JavaScript on and password saving off, and it drops console messages. loadUrl,
 * loadDataWithBaseURL, stopLoading and destroy swallow any Throwable from the platform. It can
 * also hold a Finishable, which closeAdActivity finishes.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.view.Finishable;

public final class AdWebView extends WebView {
    private Finishable adActivity;
    private AdSize adSize;

    public AdWebView(Context context, AdSize adSize) {
        super(context);

        // Setup failures are printed and construction continues, which can leave a partly
        // configured view.
        try {
            this.adSize = adSize;
            this.setBackgroundColor(0);
            AdUtil.applyUserAgent(this);
            this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            this.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    // console output is ignored
                }
            });
            getSettings().setJavaScriptEnabled(true);
            getSettings().setSavePassword(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void closeAdActivity() {
        // Does nothing until setAdActivity has supplied a Finishable.
        if (adActivity != null) {
            adActivity.finish();
        }
    }

    public final Finishable getAdActivity() {
        return adActivity;
    }

    public final void setAdActivity(Finishable adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        try {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } catch (Throwable t) {
        }
    }

    @Override
    public final void loadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (Throwable t) {
        }
    }

    @Override
    public final void stopLoading() {
        try {
            super.stopLoading();
        } catch (Throwable t) {
        }
    }

    @Override
    public final void destroy() {
        try {
            super.destroy();
        } catch (Throwable t) {
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (null == adSize) {
            // 使用布局中定义的大小
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        float density = getContext().getResources().getDisplayMetrics().density;

        // The ad size is scaled by display density into pixels; for example, 320x50 at density 2
        // gives 640x100.
        int size3 = (int) (adSize.getWidth2() * density);
        int size4 = (int) (adSize.getHeight2() * density);

        // the width may exceed the available space by up to 6dp
        float dd = density * 6;
        // The fit check runs only when both width and height are bounded. At density 2 the
        // tolerance is 12px, so a 640px-wide ad fits 630 (628 ≤ 630) but not 620. Height has no
        // tolerance, so 100 does not fit 99.
        if ((mode != MeasureSpec.UNSPECIFIED) && (mode2 != MeasureSpec.UNSPECIFIED)) {
            if ((size3 - dd > size) || (size4 > size2)) {// 广告太大不用显示了
                // This method never makes the view visible again once it has hidden it.
                setVisibility(View.GONE);
                setMeasuredDimension(0, 0);
            } else {
                // When the ad fits, the view is measured normally rather than forced to the ad
                // size.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
