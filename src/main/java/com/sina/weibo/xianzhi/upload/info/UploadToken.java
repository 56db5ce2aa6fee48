/*
 * Plain mutable pair of a key string and a token string.
 */
package com.sina.weibo.xianzhi.upload.info;

public final class UploadToken {

    public String key;
    public String token;
}
