/*
 * Mutable carrier for one piece of an upload: its bytes, checksum, offset, index, chunk count and
 * retry count.
 */
package com.sina.weibo.xianzhi.upload.info;

import com.sina.weibo.xianzhi.upload.FileChunkInfo;

public final class UploadChunk {

    public long timestamp;
    public String uploadId;
    public FileChunkInfo chunkInfo;
    public byte[] data;
    public String checksum;
    public int chunkCount;
    public long offset;
    public int index;
    public int retryCount;
}
