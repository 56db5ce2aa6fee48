/*
 * Package-private callback that SkipButtonView calls on touch down.
 */
package com.weibo.mobileads.view;

interface SkipListener {
	void onSkip(boolean isSkip);
}
