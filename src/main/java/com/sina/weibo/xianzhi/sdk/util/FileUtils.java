/*
 * Static helpers for files on external and app-private storage: fixed directories under the
 * external storage root, creating, recreating and deleting files and trees, buffered copying, text
 * reading, bitmap saving, size and free-space queries, pruning by modification time, and MD5
 * hashing. File creation goes through createParentDir and then recreateFile, so callers can pass
 * paths whose directories do not exist yet. Many methods catch exceptions and report failure
 * through their return value (false, an empty string, -1 or 0). The only shared state is
 * storageRoot, which is read once when the class loads.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.sina.weibo.xianzhi.sdk.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

public final class FileUtils {

    /**
     * Evaluated once when the class loads, so getImageDir and getApkDir keep returning paths under
     * this root even if the storage directory changes later.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().toString();

    public static final String getImageDir() {
        return storageRoot + "/sina/xianzhi/images";
    }

    public static final String getApkDir() {
        return storageRoot + "/sina/xianzhi/apks";
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            // Compares against the literal "mounted", which is the value of
            // Environment.MEDIA_MOUNTED; any exception from the state query leaves the result
            // false.
            mounted = "mounted".equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.getMessage();
        }
        return mounted;
    }

    /**
     * An existing file is left alone, so its content is kept; only a missing file gets its parent
     * directories and a new empty file.
     */
    private static void ensureFile(File file) {
        if (!file.exists()) {
            createParentDir(file);
            recreateFile(file);
        }
    }

    public static void resetFile(File file) {
        recreateFile(file);
    }

    /**
     * Any existing file is deleted first, so on success the file is new and empty; returns false
     * if createNewFile fails or throws, for instance when the parent directory could not be made.
     */
    public static boolean recreateFile(File file) {
        createParentDir(file);
        if (file.exists()) {
            deleteFile(file);
        }
        boolean status = false;
        try {
            status = file.createNewFile();
        } catch (IOException e) {
            status = false;
        }
        return status;
    }

    public static void makeDirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void ensureFilePath(String path) {
        File file = new File(path);
        ensureFile(file);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns silently when the source is missing; the destination is created first and then
     * truncated by the FileOutputStream, and copyStream closes both streams when it finishes.
     */
    public static void copyFile(File sourceFile, File destFile) {
        if (sourceFile == null || !isFileExists(sourceFile))
            return;

        ensureFile(destFile);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(destFile);

            copyStream(is, os);
        } catch (FileNotFoundException e) {
            if (is != null) {
                StreamUtils.closeQuietly(is);
            }
            e.getMessage();
            e.getCause();
        } catch (OutOfMemoryError error) {
            error.getMessage();
            error.getCause();
        }
    }

    /**
     * Wraps each stream in a 512 KiB buffer unless it is already buffered, and copies until read
     * returns -1. Both streams are closed in every case, so callers cannot reuse them. Returns
     * false on an IOException.
     */
    private static boolean copyStream(final InputStream is, final OutputStream os) {
        InputStream _is = is;
        OutputStream _os = os;

        if (!(_is instanceof BufferedInputStream)) {
            _is = new BufferedInputStream(is, 512 * 1024);
        }
        if (!(os instanceof BufferedOutputStream)) {
            _os = new BufferedOutputStream(os, 512 * 1024);
        }

        final byte[] buf = new byte[512 * 1024];
        int count = 0;
        boolean ret = true;
        try {
            while ((count = _is.read(buf)) >= 0) {
                _os.write(buf, 0, count);
            }
            _os.flush();
        } catch (IOException e) {
            e.getMessage();
            e.getCause();
            ret = false;
        } finally {
            StreamUtils.closeQuietly(_is);
            StreamUtils.closeQuietly(_os);
        }

        return ret;
    }

    private static void createParentDir(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            makeDirs(dir);
        }
    }

    public static void createParentDirs(String path) {
        File file = new File(path);
        createParentDir(file);
    }

    /**
     * Opens the file in the app's private files directory with MODE_APPEND, so each call adds
     * content after what is already there; any failure is ignored.
     */
    public static void writeTextToPrivateFile(String filename, String content) {
        try {
            FileOutputStream fos = AppContext.application.openFileOutput(filename, Context.MODE_APPEND);
            PrintStream ps = new PrintStream(fos);
            ps.print(content);
            ps.close();
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized on the class. Returns an empty string when the file is missing or reading
     * fails; otherwise it returns the text read in 1024-char chunks and decoded with the platform
     * default charset.
     */
    public synchronized static String readFileToString(File f) {
        StringBuilder result = new StringBuilder(20);
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    InputStreamReader reader = new InputStreamReader(fis);
                    char[] buff = new char[1024];
                    int len;
                    while ((len = reader.read(buff)) > 0) {
                        result.append(buff, 0, len);
                    }
                } finally {
                    StreamUtils.closeQuietly(fis);
                }
            }else{
                new StringBuilder("文件【").append(f.getAbsolutePath()).append("】不存在！！！");
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e)
        {
        }
        return result.toString();
    }

    /**
     * Writes to getImageDir()/name, replacing any existing file, at compress quality 100, which
     * lossless formats such as PNG ignore; returns false at once when external storage is not
     * mounted.
     */
    public static boolean saveBitmap(Bitmap bm, String name, Bitmap.CompressFormat format) {
        if (isExternalStorageMounted()) {
            String dirPath = FileUtils.getImageDir();
            String filePath = dirPath + "/" + name;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                createDirectory(dir);
            }
            File file = new File(filePath);
            FileOutputStream out = null;
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                out = new FileOutputStream(file);
                bm.compress(format, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.getMessage();
                e.getCause();
            } catch (IOException e) {
                e.getMessage();
                e.getCause();
            } finally {
                // 结果只取决于文件流是否打开并成功关闭
                if (out != null) {
                    try {
                        out.close();
                        return true;
                    } catch (Exception e) {
                        e.getMessage();
                        e.getCause();
                        return false;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sums file lengths recursively; for each subdirectory it also adds the length File reports
     * for the directory entry itself. A null or non-directory argument gives 0.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return 0L;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else if (file.isDirectory()) {
                    dirSize += file.length();
                    dirSize += getDirSize(file); // 递归调用继续统计
                }
            }
        }
        return dirSize;
    }

    /**
     * Works depth-first: a subdirectory's contents are pruned before the subdirectory itself is
     * checked, so the subdirectory can be deleted once emptied if it is also older than
     * lastModifyTime. Entries whose name ends in "volley" are kept, though their contents are
     * still pruned; returns the number of deletions.
     */
    public static int deleteFilesOlderThan(File dir, long lastModifyTime) {
        int i = 0;
        if (dir == null || !dir.isDirectory()) {
            return i;
        }
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    i += deleteFilesOlderThan(file, lastModifyTime);
                }
                if (file.lastModified() < lastModifyTime) {
                    String filename = file.toString();
                    // Keeps only the last path segment, e.g. /cache/volley becomes volley, so the
                    // suffix check looks at the name alone.
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                    if (!filename.endsWith("volley") && file.delete()) {
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            e.getCause();
        }
        return i;
    }

    /**
     * Free bytes on external storage are block size times available blocks, e.g. 4096 * 250000 =
     * 1,024,000,000. Both values are held in long before multiplying.
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Deletes a file, or a directory tree by removing children first so that each directory is
     * empty when its own delete runs; errors are swallowed and the result is true in every case.
     */
    public static boolean deletePath(String path) {
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] names = file.list();
                for (int i = 0; i < names.length; i++) {
                    // Children are addressed as path + "//" + name; the doubled separator resolves
                    // to the same file.
                    File child = new File(path + "//" + names[i]);
                    if (!child.isDirectory()) {
                        child.delete();
                    } else if (child.isDirectory()) {
                        deletePath(path + "//" + names[i]);
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
        }
        return true;
    }

    private static synchronized void createDirectory(File path) {
        path.mkdirs();
    }

    /**
     * Starts a separate chmod process and returns without waiting for it, so the mode may not be
     * applied yet when the method returns.
     */
    public static void setPermission755(String filePath) {
        String[] command = {"chmod", "755", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the byte length for a regular file, and -1 when the path is missing or is a
     * directory.
     */
    public static long getFileLength(String fileName) {
        long allfileLength = -1;
        File file = new File(fileName);

        if (file.exists()) {
            if (file.isFile()) {
                allfileLength = file.length();
            } else if (file.isDirectory()) {

            }
        }

        return allfileLength;
    }

    /**
     * Streams the file through MD5 in 1024-byte blocks and returns 32 lowercase hex digits; a
     * non-file or any read error yields an empty string.
     */
    public static String getFileMd5(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                StreamUtils.closeQuietly(in);
            }
        }
        return bytesToHex(digest.digest());
    }

    /**
     * Each byte is masked with 0xFF to get 0..255 and left-padded to two digits, e.g. byte 0x0A
     * gives "a" and then "0a"; a null or empty array returns null, not an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder("");

        String hex = null;
        if (bytes != null && bytes.length > 0) {
            for (int j = 0; j < bytes.length; j++) {
                int tmp = bytes[j] & 0xFF;
                String tmpstr = Integer.toHexString(tmp);
                if (tmpstr.length() < 2)
                    md5str.append(0);
                md5str.append(tmpstr);
            }
            hex = md5str.toString();
        }
        return hex;
    }

}
