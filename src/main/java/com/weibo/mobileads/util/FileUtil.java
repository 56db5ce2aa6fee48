/*
 * File-system helpers that check paths, delete files and trees, and extract a zip archive. unzip
 * uses isFile to decide whether to work at all, and isInsideDirectory to keep every written entry
 * under the target root. When extraction finishes, it calls deleteFileOrThrow to remove the
 * archive.
 */
package com.weibo.mobileads.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File Util
 * 
 */
public final class FileUtil {

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. It stops at the first child it cannot delete and returns false, leaving
     * the remaining entries in place.
     */
    public static boolean deleteRecursively(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            String[] children = fileOrDir.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(fileOrDir, children[i]);
                boolean ret = deleteRecursively(child);
                if (!ret) {
                    return false;
                }
            }
        }
        return fileOrDir.delete();
    }

    /**
     * 判断本地文件是否存在
     * 
     * @return 文件存在返回true，文件不存在或者文件名为空返回false
     */
    public static boolean isFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File f = new File(filepath);
            if (f.isFile() && f.exists()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断目录是否存在
     * 
     * @return 目录存在返回true，目录不存在或者目录名为空返回false
     */
    public static boolean isDirectory(String dirpath) {
        if (!TextUtils.isEmpty(dirpath)) {
            File h = new File(dirpath);
            if (h.isDirectory() && h.exists()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /***
     * 删除文件，如果失败抛出异常
     * 
     * @param filename
     *            文件名
     */
    public static void deleteFileOrThrow(final String filename) {
        File target = new File(filename);
        // A missing file is not an error; only an existing file that delete() will not remove
        // throws.
        if (target.exists() && !target.delete()) {
            throw new RuntimeException(target.getAbsolutePath() + " doesn't be deleted!");
        }
    }

    /**
     * Unzip File to Directory. Zip file will be removed.
     * 
     * @param zipFilePath Zip File
     * @param zipFileRoot Directory to Unzip File, will be created if not exists
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String zipFileRoot) throws IOException {
        // A missing or empty path does nothing. An IOException while reading entries propagates
        // before the archive is deleted, so the zip stays on disk.
        if (isFile(zipFilePath)) {
            File zipFile = new File(zipFilePath);
            File fileRoot = new File(zipFileRoot);
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();
            }
            ZipFile z = new ZipFile(zipFile);
            try {
            // One 1 MiB buffer is reused for every entry.
            int bufferSize = 1024 * 1024;
            byte[] buffer = new byte[bufferSize];
            Enumeration<?> entries = z.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                InputStream is = z.getInputStream(entry);
                if (TextUtils.isEmpty(entry.getName())) {
                    is.close();
                    continue;
                }
                // Entry names are resolved against the root, so a name with ".." segments can
                // point outside it; the canonical check below skips such entries.
                File f = new File(zipFileRoot, entry.getName());
                if (!isInsideDirectory(fileRoot, f)) {
                    is.close();
                    continue;
                }
                //children dir
                if (entry.getName().endsWith("/")) {
                    f.mkdir();
                    is.close();
                    continue;
                }
                // Parent directories are created only when the output file does not exist yet; an
                // existing file is overwritten by FileOutputStream.
                if (!f.exists()) {
                    //父目录不存在 手动创建
                    File pFile = f.getParentFile();
                    if (!pFile.exists()) pFile.mkdirs();
                }
                // The nested finally blocks close the output stream first and then the entry
                // stream, even if a read or write fails.
                try {
                OutputStream os = new FileOutputStream(f);
                try {
                int len = is.read(buffer);
                while (len != -1) {
                    os.write(buffer,0,len);
                    len = is.read(buffer);
                }
                } finally {
                os.close();
                }
                } finally {
                is.close();
                }
            }
            } finally {
                z.close();
            }
            //解压完成
            deleteFileOrThrow(zipFilePath);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix stops
     * a sibling such as /data/out2 from passing as inside /data/out, and the root itself also
     * counts as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
}
