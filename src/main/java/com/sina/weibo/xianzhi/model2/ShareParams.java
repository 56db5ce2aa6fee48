/*
 * Mutable holder for a URL, title, size, density and enabled flag, all starting at Java defaults.
 */
package com.sina.weibo.xianzhi.model2;

public final class ShareParams {
    public String   url;
    public String   title;
    public int      height;
    public int      width;
    public int      density;
    public boolean  enabled;
}
