/*
 * Shows a URL in an ObservableWebView and wires it to the JS bridge and the host Activity.
 * onAttach picks up a BrowserCallback host and the extra_url argument stored by newInstance.
 * createContentView builds the view, syncs or clears cookies by login state, configures
 * WebSettings, loads the URL and binds the bridge, and onDestroy unbinds the bridge and destroys
 * the view. BrowserWebViewClient routes bridge URLs to JSBridgeManager and re-injects the bridge
 * script after each page, while BrowserChromeClient drives the progress bar and forwards titles;
 * both read the webView, progressBar and listener fields set up here.
 */
package com.sina.weibo.xianzhi.sdk.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.cookie.CookieSyncHelper;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeManager;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.WeiboJSBridgeInterface;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.util.WeiboBrowserUtils;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewFragment extends BaseFragment implements ActivityProvider {
    public interface BrowserCallback {
        void onTitleChanged(String title);

        void onScrollChanged(int scrollY);

        void onPageLoaded(String url);
    }

    /**
     * Package-private so BrowserActivity can check and walk its history on back press.
     */
    ObservableWebView webView;
    public ProgressBar progressBar;
    private String url;
    private JSBridgeManager jsBridge;
    /**
     * Null when the host Activity does not implement BrowserCallback; every use is null-checked.
     */
    BrowserCallback listener;
    private BrowserState state = new BrowserState();

    /**
     * The url travels in the arguments Bundle, which the framework restores on recreation, and
     * onAttach reads it back.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle intent = new Bundle();
        intent.putString("extra_url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(intent);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BrowserCallback) listener = (BrowserCallback) activity;
        Bundle args = getArguments();
        if (args != null) {
            // Absent arguments leave url null; a missing key yields an empty string.
            url = args.getString("extra_url", "");
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = View.inflate(activity, AppResources.LayoutRes.fragment_browser, null);
        webView = (ObservableWebView) fragment.findViewById(AppResources.IdRes.browser_webview);
        progressBar = (ProgressBar) fragment.findViewById(AppResources.IdRes.browser_progress);
        // The callback reads webView.getScrollY() when it fires and forwards that value to the
        // host.
        webView.setOnScrollChangedCallback(new ObservableWebView.ScrollChangedCallback() {
            @Override
            public final void onScrollChanged2() {
                if (listener != null) {
                    listener.onScrollChanged(webView.getScrollY());
                }
            }
        });

        jsBridge = new JSBridgeManager(this);
        // A logged-in user gets the account cookies synced into the WebView; otherwise all cookies
        // are removed so no earlier session's cookies are sent.
        if (LoginChecker.isLoggedIn()) {
            CookieSyncHelper.getInstance(activity).sync();
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
        // Mixed-content mode exists only from API 21; with NEVER_ALLOW, HTTPS pages will not load
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        WebSettings s = webView.getSettings();

        s.setJavaScriptEnabled(true);
        // On API 17 and below no WeiboJSBridgeDataTransfer object is injected, so the page can
        // reach the bridge only through the URL checks in shouldOverrideUrlLoading.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new WeiboJSBridgeInterface(activity, jsBridge, webView)
                    , "WeiboJSBridgeDataTransfer");
        }
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(false);
        s.setLightTouchEnabled(true);
        s.setSupportMultipleWindows(false);
        s.setDomStorageEnabled(true);
        s.setAppCacheEnabled(false);
        s.setAppCachePath(appContext.getFilesDir().getAbsolutePath() + "/cache");
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(appContext.getFilesDir().getAbsolutePath());
        s.setDatabaseEnabled(false);
        s.setDatabasePath(appContext.getFilesDir().getAbsolutePath() + "/databases");
        String userAgent = CommonParams.getUserAgent();
        // The app suffix is appended to the system user agent rather than replacing it.
        s.setUserAgentString(s.getUserAgentString() + userAgent);
        s.setBuiltInZoomControls(true);
        s.setSupportZoom(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // These two setters need API 11; with built-in zoom on and display controls off, pinch
        // zoom works without on-screen buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            s.setDisplayZoomControls(false);
            s.setAllowContentAccess(true);
        }
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load go to the network.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
        // The bridge is bound to the same activity and webView that onDestroy later unbinds.
        jsBridge.bind(activity, webView);
        return fragment;
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The bridge is unbound and released before the WebView is destroyed, since it was bound
        // to that view.
        jsBridge.unbind(activity, webView);
        jsBridge.destory();
        webView.destroy();
    }

    /**
     * Produces {"initTextPercent":100}; the catch exists only because JSONObject.put declares
     * JSONException.
     */
    private static String buildInitTextJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("initTextPercent", 100);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Receives the bridge script text once JSBridgeManager has loaded it and runs it as a call
     * with the init JSON. For example, script text S is evaluated as S({"initTextPercent":100}).
     */
    private final class JsLoadListener implements JSBridgeManager.LoadWeiboJSListener{

        private Context context;

        private WebView webView;

        public JsLoadListener(Context context, WebView webView){
            this.context = context;
            this.webView = webView;
        }

        @Override
        public final void onLoadEnd(String jsbridgeJSString) {
            if(webView != null) {
                jsbridgeJSString = jsbridgeJSString + "(" + buildInitTextJson() + ")";
                WeiboBrowserUtils.evaluateJavascript(webView, jsbridgeJSString, null);
            }
        }
    }

    public final class BrowserWebViewClient extends WebViewClient {
        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean flag) {

        }

        /**
         * Tells the host about the loaded URL and, when non-empty, the title read from the
         * fragment's webView. It then requests the bridge script again so each new page gets it,
         * skipping this when the activity is finishing.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            String title = webView.getTitle();
            if(listener != null) {
                listener.onPageLoaded(url);
                if(!TextUtils.isEmpty(title)) listener.onTitleChanged(title);
            }
            if (!activity.isFinishing()) {
                jsBridge.getWeiboJsString(activity.getApplicationContext(),
                        new JsLoadListener(activity.getApplicationContext(), view));
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears every registered event dispatcher at each page start, so registrations made
            // by the previous page do not apply to the new one.
            String str = tag;
            jsBridge.unregisterAllEventDispatchers();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts as true, meaning the WebView itself does not load the URL. Only the http
            // branch that falls through to super can change that.
            boolean flag = true;
            // Branches are tried in order: bridge invoke, bridge data transfer, bridge initialise,
            // then URLs accepted by UrlUtil.isHttpUrl, and finally any other scheme, which
            // UrlUtil.openUrl handles.
            if(JSBridgeManager.isJSBridgeInvoke(url)) {
                jsBridge.sendMessage(view);
            }else if(JSBridgeManager.isJSBridgeTransferData(url)) {
                Uri uri = Uri.parse(url);
                jsBridge.invoke(activity, view, uri);
            }else if(JSBridgeManager.isJSBridgeinitialize(url)) {
                if (!activity.isFinishing()) {
                    jsBridge.getWeiboJsString(activity.getApplicationContext(),
                            new JsLoadListener(activity.getApplicationContext(), view));
                }
            }else if(UrlUtil.isHttpUrl(url)) {
                // An http URL containing the sinasrc download path and ending in .apk is handed to
                // an external ACTION_VIEW intent instead of being loaded in the page.
                if(url.contains("down.apps.sina.cn/sinasrc") && url.endsWith(".apk")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }else {

                    flag = super.shouldOverrideUrlLoading(view, url);
                }
            }else{
                UrlUtil.openUrl(activity, url, 0);
            }

            return flag;
        }

        @Override
        public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            BrowserState state = WebViewFragment.this.state;
            Activity t = activity;
            // Every SSL error cancels the request, so a page with a certificate problem does not
            // load.
            handler.cancel();
        }

        @Override
        public final void onScaleChanged(WebView view, float oldScale, float newScale) {
            // Resets the layout algorithm to NARROW_COLUMNS after each zoom change so text is laid
            // out again for the new scale.
            view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    public final class BrowserChromeClient extends  WebChromeClient {
        private Bitmap defaultPoster;//默认图

        /**
         * A 1x1 black bitmap is created once per client and reused, so videos without a poster
         * show black.
         */
        @Override
        public final Bitmap getDefaultVideoPoster() {
            if (defaultPoster == null) {
                defaultPoster = Bitmap.createBitmap(new int[]{Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
            }
            return defaultPoster;
        }

        private View progressView;
        @Override
        public final View getVideoLoadingProgressView() {
            // Inflated once from the application context with a platform layout and reused for
            // every video load.
            if (progressView == null) {
                progressView = LayoutInflater.from(AppContext.application).inflate(android.R.layout.simple_spinner_item, null);
            }
            return progressView;
        }

        @Override
        public final void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return true;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // Turns on Bugly JavaScript monitoring for the web view; this is repeated on every
            // progress update.
            CrashReport.setJavascriptMonitor(webView, true);
            progressBar.setProgress(newProgress);
            // Hides the bar at 100 and shows it again when a later load reports less. For example,
            // 40 shows it, 100 hides it, and a new load at 10 makes it visible again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            // The host may get the same title again from onPageFinished; BrowserActivity simply
            // sets it twice.
            if (!TextUtils.isEmpty(title) && listener != null) {
                listener.onTitleChanged(title);
            }
            super.onReceivedTitle(view, title);
        }
    }
}
