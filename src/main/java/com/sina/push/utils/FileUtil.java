/*
 * File and storage helpers for the push log: they check external storage, read a whole file as
 * text and delete a file with retries. They report failure through empty or false results rather
 * than exceptions.
 */
package com.sina.push.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * File helpers of the push log.
 */
public final class FileUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileUtil() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The whole file as UTF-8 text, or "" when it is missing or unreadable. */
    public static String readFile(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        File file = new File(path);
        // A directory or missing path gives "", the same as an empty file.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all reads keeps a multi-byte character whole when it is split
            // across two 4096-byte chunks.
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            // The caller cannot tell a read error from an empty file; both give "".
            LogUtil.error("readFile " + path + ": " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Deletes the file, trying again up to retries more times; true when it is gone afterwards
     * and existed before.
     */
    public static boolean deleteFile(String path, int retries) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A file that is already gone returns false, not true.
            return false;
        }
        // The loop tries retries + 1 times without a pause, for example three tries for retries =
        // 2; a negative count makes no try and returns false.
        for (int i = 0; i <= retries; i++) {
            // A file removed by someone else between tries also counts as success.
            if (file.delete() || !file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static byte[] toBytes(String text) {
        // Null becomes an empty array, so callers never get null.
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }
}
