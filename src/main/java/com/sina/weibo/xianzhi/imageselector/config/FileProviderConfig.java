package com.sina.weibo.xianzhi.imageselector.config;

/**
 * The FileProvider authority under which camera captures are shared with the camera app.
 */
public class FileProviderConfig {
    public final String authority;

    public FileProviderConfig(String authority) {
        this.authority = authority;
    }
}
