/*
 * Reads one chunk of a file per call: readChunk opens the file anew, skips to the public offset
 * and returns up to chunkSize bytes. Callers set chunkSize and offset before each call, and
 * ChunkUploader moves offset forward one chunk at a time.
 */
package com.sina.weibo.xianzhi.upload;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 负责从文件系统中读出每个分块
 */
public final class ChunkReader {
    //每个分块默认500K
    public int chunkSize = 500 * 1024;
    /**
     * Byte position where the next readChunk starts; readChunk itself never advances it.
     */
    public int offset;
    private File file;

    public ChunkReader( File file ) {
        this.file = file;
    }

    /**
     * 分块读取文件
     *
     * @return byte[]
     */
    public final byte[] readChunk() {
        // A missing file gives null, the same result as a read error.
        if (file == null || !file.exists()) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream inputStream = null;
        final int bufSize = 10 * 1024;
        try {
            inputStream = new BufferedInputStream( new FileInputStream( file ) );
            byte[] buffer = new byte[bufSize];
            int len = 0;
            if (offset > 0) {
                inputStream.skip( offset );
            }
            int sumLen = 0;
            while (len != -1) {
                if (sumLen >= chunkSize) {
                    break;
                }
                // The last read is trimmed so sumLen never passes chunkSize; with chunkSize 15000,
                // reads of 10240 and then 4760 bytes give exactly 15000.
                if ((chunkSize - sumLen) < bufSize) {
                    len = inputStream.read( buffer, 0, chunkSize - sumLen );
                } else {
                    len = inputStream.read( buffer, 0, bufSize );
                }
                // At end of file read gives -1 and the loop ends with what was collected, so an
                // offset at or past the end yields an empty array, not null.
                if (len >= 0) {
                    sumLen += len;
                    outputStream.write( buffer, 0, len );
                }

            }
        } catch (IOException e) {
            // On a read error null is returned instead of a partial chunk.
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        byte[] data = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
