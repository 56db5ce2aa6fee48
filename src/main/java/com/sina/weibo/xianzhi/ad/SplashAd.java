package com.sina.weibo.xianzhi.ad;

import java.io.File;

/**
 * One splash ad as kept on the device: its type ("image"), the downloaded image, the text link
 * and its target, and how long it stays on screen.
 */
public final class SplashAd {
    public String type;
    public File file;
    public String text;
    public String clickUrl;
    public long durationMillis;
}
