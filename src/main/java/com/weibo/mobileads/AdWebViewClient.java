/*
 * Routes link taps and page-load events for an ad WebView. URIs that DxUrlDispatcher recognises go
 * to it along with the controller and handler map. When handleIntentUrls is set, web and file URIs
 * fall back to default WebView handling, and any other scheme opens through AdOpenerActivity.
 * onPageFinished runs a one-shot listener if one is set. Otherwise it signals the controller's ad
 * loader and injects the show notification, each at most once per flag setting.
 */
package com.weibo.mobileads;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.view.AdOpenerActivity;

import java.util.HashMap;
import java.util.Map;

public final class AdWebViewClient extends WebViewClient {

	public static interface PageFinishedListener {
		public void onFinished();
	}

	/**
	 * One-shot: onPageFinished calls it and then clears it, and while it is set the loader-signal
	 * and script steps are skipped for that page.
	 */
	public AdWebViewClient.PageFinishedListener pageFinishedListener = null;
	private boolean handleIntentUrls;
	private boolean handleUnknownUrls;
	private boolean pendingCallback;
	private Map<String, UrlHandler> handlers;
	private BaseAdController controller;
	public boolean injectScript;

	public AdWebViewClient(BaseAdController controller, Map<String, UrlHandler> handlers) {
		this.controller = controller;
		this.handlers = handlers;
		handleUnknownUrls = true;
		handleIntentUrls = true;
		pendingCallback = false;
		injectScript = false;
	}

	public final void onLoadResource(WebView view, String res) {
		super.onLoadResource(view, res);
	}

	/**
	 * Returning true tells WebView the URL was handled here, so only the web/file branch lets
	 * WebView load it itself; for example "tel:123" is not web or file, so it launches
	 * AdOpenerActivity and returns true.
	 */
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean flag = true;
		Uri uri = Uri.parse(url);
		if (DxUrlDispatcher.isDxUri(uri)) {
			DxUrlDispatcher.dispatch(controller, handlers, uri, view);
		} else if (handleIntentUrls) {
			if (AdUtil.isWebOrFileUri(uri))
				flag = super.shouldOverrideUrlLoading(view, url);
			else {
				// The raw URL is passed unparsed under key "u" of an "intent" action.
				HashMap<String, String> hashmap = new HashMap<>();
				hashmap.put("u", url);
				AdOpenerActivity.launch(controller, new AdAction("intent",
						hashmap));
			}
		} else if (handleUnknownUrls && AdUtil.parseQueryParams(uri) == null)
			;
		return flag;
	}

	public final void onPageFinished(WebView view, String s) {
		if (pageFinishedListener != null) {
			pageFinishedListener.onFinished();
			pageFinishedListener = null;
		} else {
			// The flag is cleared even when the loader is null, so a later page finish does not
			// signal again.
			if (pendingCallback) {
				AdRequestFactory.RequestCallback requestcallback = controller
						.getAdLoader();
				if (requestcallback != null)
					requestcallback.signal();
				pendingCallback = false;
			}
			// Public and reset after use, so the show notification fires once per time a caller
			// sets it.
			if (injectScript) {
				DxUrlDispatcher.notifyShow(view);
				injectScript = false;
			}
		}
	}
}
