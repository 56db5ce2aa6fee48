/*
 * Cover URLs; thumb_url is package-private, so only code in this package can fill it.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

public class CoverImageBean implements Serializable{

    public String origin_url;
    String thumb_url;
}
