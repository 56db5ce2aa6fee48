package com.sina.weibo.xianzhi.upload.info;

/**
 * Reply of the upload host to one chunk: succ, or pic_id / fid, marks a stored chunk; the last
 * chunk's reply carries the picture urls.
 */
public class UploadResponse {
    public String succ;
    public String picId;
    public String fid;
    public String thumbnailPic;
    public String bmiddlePic;
    public String originalPic;
    public String shortUrl;
    public String httpCode;
    public String error;
    public String errorCode;
    public String request;
}
