/*
 * Caches JSON text as Java-serialized String objects in files inside a cache directory chosen when
 * the class loads. writeJson, reached through saveJson, replaces a file's content with one
 * serialized String. readJson deserializes every object in the file, accepting only String, and
 * concatenates them. A null or empty file name counts as no cache in hasCacheFile, readJson and
 * writeJson, so the contact cache is inactive while logged out. cacheDir is shared static state
 * that writeJson may switch to the internal cache.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * 把 JSON 字符串以对象序列化的方式缓存到缓存目录下的文件中
 */
public class JsonCacheStore {

    private static String TAG = JsonCacheStore.class.getSimpleName();

    /**
     * Chosen once at class load: the external cache directory when media is mounted, otherwise the
     * internal cache. getExternalCacheDir can return null, and writeJson later replaces that null.
     */
    private static File cacheDir = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? AppContext.application
            .getExternalCacheDir() : AppContext.application.getCacheDir();


    /**
     * A logged-in user gets a per-uid name such as xianzhi_42_contact.json; otherwise the empty
     * name makes the other methods treat the cache as absent.
     */
    public static String getContactFileName() {
        return LoginChecker.isLoggedIn() ? "xianzhi_" + LoginChecker.uid + "_contact.json" : "";
    }

    public static String getAdsDir() {
        return cacheDir+"/ads";
    }

    public static boolean saveJson(String fileName, String jsonBody) {
        return writeJson(fileName, jsonBody);
    }

    public static boolean hasCacheFile(String fileName) {
        if(!StringUtils.isNotEmpty(fileName)) return false;
        return new File(cacheDir, fileName).exists();
    }

    /**
     * Returns an empty string when the name is empty, the file is missing, or reading fails before
     * the first object; objects read before a failure stay in the result.
     */
    public static String readJson(String fileName) {
        StringBuilder strb = new StringBuilder();
        if(!StringUtils.isNotEmpty(fileName)) return strb.toString();
        File cacheFile = new File(cacheDir, fileName);
        if (!cacheFile.exists())
            return strb.toString();

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            // Subclassed so that deserialization resolves no class other than String and no proxy
            // class at all.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in cache file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in cache file");
                }
            };
            // Loops while the file stream reports unread bytes, so several Strings serialized back
            // to back are concatenated in order.
            while (fis.available() > 0) {
                // Every serialized object must be a String; any other type is rejected with
                // InvalidClassException, which the IOException catch below handles.
                String temp = (String) ois.readObject();
                strb.append(temp);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new StringBuilder("writeJson FileNotFoundException :").append(cacheFile.getAbsolutePath());
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            new StringBuilder("writeJson StreamCorruptedException :").append(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            new StringBuilder("writeJson IOException :").append(e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            new StringBuilder("writeJson ClassNotFoundException :").append(e.getMessage());
        }finally{
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    new StringBuilder("writeJson fis close :").append(e.getMessage());
                    e.printStackTrace();
                }
            }
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e) {
                    new StringBuilder("writeJson ois close :").append(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return strb.toString();
    }

    /**
     * 写内容到文件
     * 
     * @param fileName
     * @param content
     * @return 是否写成功
     */
    private static boolean writeJson(String fileName, String content) {
        // A null or empty name is refused before any file is touched.
        if(!StringUtils.isNotEmpty(fileName)) return false;
        // Falls back to the internal cache when the external cache was unavailable; this
        // assignment changes cacheDir for all later reads and deletes too.
        if (cacheDir == null) {
            cacheDir = AppContext.application.getCacheDir();
        }

        File cacheFile = new File(cacheDir, fileName);
        if (!cacheFile.exists()) {
            FileUtils.resetFile(cacheFile);
        }

        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        boolean writeSuccess = false;
        try {
            // append=false truncates the file, so each save replaces it with exactly one
            // serialized String instead of adding to it.
            fos = new FileOutputStream(cacheFile, false);
            os = new ObjectOutputStream(fos);
            os.writeObject(content);
            // Set right after writeObject; a failure while closing afterwards does not change the
            // result.
            writeSuccess = true;
        } catch (FileNotFoundException e) {
            new StringBuilder("writeJson FileNotFoundException :").append(cacheFile.getAbsolutePath());
        } catch (IOException e) {
            new StringBuilder("writeJson IOException :").append(e.getMessage());
        } finally {

            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    new StringBuilder("writeJson fos close :").append(e.getMessage());
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    new StringBuilder("writeJson os close :").append(e.getMessage());
                }
            }
        }
        return writeSuccess;
    }


    /**
     * Deletes only the direct entries with File.delete, without recursing, then the directory
     * itself.
     */
    public static void clearDirectory(File dir) {
        if (dir == null || !dir.exists())
            return;

        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            for (File file : list) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * A plain file is deleted; anything else that exists is passed to clearDirectory.
     */
    public static void deleteFileOrDirectory(File file) {
        if (file == null || !file.exists())
            return;

        if (file.isFile()) {
            file.delete();
        } else {
            clearDirectory(file);
        }
    }

    /**
     * Resolves the name against cacheDir; an empty name or a missing file leaves everything
     * untouched.
     */
    public static void deleteCacheFile(String fileName) {
        if(TextUtils.isEmpty(fileName)) return;
        if (hasCacheFile(fileName)) {
            deleteFileOrDirectory(new File(cacheDir, fileName));
        }
    }

}
