/*
 * Interface a host implements to supply its Context, current AdInfo, token id, view callback and
 * AdSize, and to receive display, click, skip and finish notifications.
 */
package com.weibo.mobileads.controller;

import android.content.Context;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.view.AdViewCallback;

public interface AdViewHost {

    Context getContext();

    void onAdDisplayed();

    void onAdClicked();

    void onAdSkipped();

    void onAdFinished();

    AdInfo getAdInfo();

    boolean isAdVisible();

    void setAdInfo(AdInfo mAdInfo);

    String getTokenId();

    AdViewCallback getAdView();

    AdSize getAdExtra();

}
