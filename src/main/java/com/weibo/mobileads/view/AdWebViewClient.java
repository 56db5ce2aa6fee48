/*
 * Controls navigation in an HTML5 ad's WebView. It lets the WebView load http and https pages
 * itself, passes sinaweibo links to a FlashAd host and blocks other schemes. It also reports a
 * page finish or a load error to the controller's onResult.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.controller.BaseAdController;

public final class AdWebViewClient extends WebViewClient {
    private BaseAdController adController;
    private SchemeListener schemeListener;
    private Context context;

    public AdWebViewClient(Context context, BaseAdController adController) {
        this.adController = adController;
        this.context = context;
        // Only a FlashAd ad view becomes the scheme listener; otherwise sinaweibo links are
        // blocked without being reported.
        if (adController != null) {
            AdViewCallback adView = adController.getAdView();
            if (adView != null && adView instanceof FlashAd) {
                this.schemeListener = (FlashAd) adView;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	boolean handled = false;
    	if (!TextUtils.isEmpty(url)) {
    		// Any non-file URL stops the current load first; file URLs of the local bundle
    		// continue loading.
    		if(!url.startsWith("file://")){
    			view.stopLoading();				
    		}
    		
    		// Returning false lets the WebView load web URLs, and an empty URL returns false as
    		// well; returning true for every other scheme means the WebView loads nothing.
    		if (url.startsWith("http:") || url.startsWith("https:")) {
    			// do nothing
    		} else if (url.startsWith("sinaweibo")) {
    			if (schemeListener != null) {
    				schemeListener.onH5SchemeOpen(url);
    			}
    			handled = true;
    		} else {
    			// other schemes are not supported
    			handled = true;
    		}
    	}
    	return handled;

    }
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A load error reports failure; onPageFinished below reports success.
        if(adController != null) {
			adController.onResult(false);
		}
    }
    @Override
    public void onPageFinished(WebView view,String url){
        super.onPageFinished(view, url);
        if(adController != null) {
			adController.onResult(true);
		}

    }
    
    public interface SchemeListener {
    	public void onH5SchemeOpen(String scheme);
    }
}
