/*
 * Lets collaborators reach the hosting Activity; WebViewFragment implements it.
 */
package com.sina.weibo.xianzhi.sdk.browser;

import android.app.Activity;

public interface ActivityProvider {

    public Activity getActivity();
}
