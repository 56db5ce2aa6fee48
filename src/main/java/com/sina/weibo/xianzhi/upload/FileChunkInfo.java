/*
 * Serializable holder of one file's chunking state: FileUploader fills it from the init response,
 * and ChunkUploader reads its chunk size, count, path, host, token, tag, type and session id,
 * writing currentChunkIndex back after each non-final chunk succeeds.
 */
package com.sina.weibo.xianzhi.upload;

import java.io.Serializable;
import java.util.List;

public class FileChunkInfo implements Serializable {

    private static final long serialVersionUID = 3641163332048137015L;
    public int chunkSize;       //分块大小
    public int chunkTotalCount; //分块总数量
    public int currentChunkIndex;//当前分块index
    private String uid;
    public String file_token;

    public String urlTag;
    private String mergeHost;
    private String checkHost;
    private String byPass;
    String displayName;
    private String idc;
    public String uploadHost;
    private int concurrentCount;
    private int storedOffset;
    public String filePath;
    private List<Integer> uploadedChunks;
    String fileMd5;
    public String fileType;
    public String sessionId;

}
