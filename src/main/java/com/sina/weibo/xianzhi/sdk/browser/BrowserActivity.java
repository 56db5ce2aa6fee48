/*
 * Hosts an in-app browser screen with a title bar. onCreate reads the extra_title and extra_url
 * extras, binds the views, then attaches a WebViewFragment under the tag "WebFragment". As the
 * fragment's BrowserCallback it shows page titles in the title bar, and the back key walks the web
 * view's history before leaving the screen.
 */
package com.sina.weibo.xianzhi.sdk.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

public class BrowserActivity extends BaseActivity implements WebViewFragment.BrowserCallback {

    private static final String TAG = BrowserActivity.class.getSimpleName();

    protected GeneralTitleView titleBar;

    protected FrameLayout contentLayout;

    protected String url;

    private WebViewFragment webFragment;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_browser);
        // Must run before initViews and newInstance, which read title and url.
        readIntentArgs();
        initViews();
        // Looking the fragment up by tag first means a fragment restored by the fragment manager
        // after recreation is reused instead of a second one being added.
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebFragment");
        if (webFragment == null) {
            webFragment = WebViewFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.browser_layout, webFragment, "WebFragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the fragment's package-private webView directly; if it is null or has no history,
        // the normal back action finishes the screen.
        WebViewFragment fragment = this.webFragment;
        boolean handled;
        if (fragment.webView != null && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            handled = true;
        } else {
            handled = false;
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onTitleChanged(String title) {
        // Empty titles are ignored so the previous title stays visible.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleName(title);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {

    }

    @Override
    public void onPageLoaded(String url) {

    }

    public void initViews() {
        titleBar = (GeneralTitleView) findViewById(AppResources.IdRes.browser_titlebar);
        // With no extra_title the title bar keeps whatever the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleName(title);
        }
        contentLayout = (FrameLayout) findViewById(AppResources.IdRes.browser_layout);
    }

    public void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys fall back to empty strings; if the intent has no extras, both
                // fields stay null.
                title = bundle.getString("extra_title", "");
                url = bundle.getString("extra_url", "");
            }
        }
    }

}
