/*
 * Base contract for anything that can autoplay, exposing its view, its container and its card
 * state.
 */
package com.sina.weibo.xianzhi.sdk.autoplay.target;

import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;

public interface AutoPlayTarget {
    public View getAutoPlayView();

    public ViewGroup getAutoPlayContainer();

    public AutoPlayInfo getAutoPlayInfo();
}
