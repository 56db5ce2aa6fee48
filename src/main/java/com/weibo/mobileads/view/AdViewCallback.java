/*
 * Callback for an ad view's clicks, close-button visibility, skip, visibility and marker delegate.
 */
package com.weibo.mobileads.view;

import com.weibo.mobileads.markers.Marker;

public interface AdViewCallback {
	public void onViewClick();

	public void showCloseButton();

	public void hideCloseButton();

	public void onSkip(boolean jump);

	public void onVisible();
	
	public Marker getmAdWebviewDelegate();

}
