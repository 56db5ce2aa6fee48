package com.weibo.mobileads.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView measured at a fixed size in pixels (the ad's content rect), whatever the video's
 * own aspect ratio.
 */
public class WeiboVideoView extends VideoView {
    private int width;
    private int height;

    public WeiboVideoView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
}
