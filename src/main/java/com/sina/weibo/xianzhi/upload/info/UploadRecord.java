/*
 * Plain mutable record of one file's path, name, size, id and status.
 */
package com.sina.weibo.xianzhi.upload.info;

public final class UploadRecord {

    public String filePath;
    public String fileName;
    public long fileSize;
    public String fileId;
    public int status;
}
