/*
 * Plain mutable holder of five endpoint strings, each a public field.
 */
package com.sina.weibo.xianzhi.upload.info;

public final class UploadUrls {

    public String initUrl;
    public String uploadUrl;
    public String checkUrl;
    public String mergeUrl;
    public String bypassUrl;
}
