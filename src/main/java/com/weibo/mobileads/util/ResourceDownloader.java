/*
 * Downloads a URL into the ad cache directory unless a file or directory already exists at that
 * URL's cache path. downloadResource makes sure the cache directory exists, checks the cache and
 * the optional Wi-Fi requirement, and then calls fetchToFile to open the stream. writeStreamToFile
 * copies the stream to a temporary file, which is renamed into place only after a complete copy.
 * Results come back both as the return value and through the callback.
 */
package com.weibo.mobileads.util;

import android.content.Context;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.WeiboNet;
import com.sina.weibo.net.httpmethod.BackgroudForbiddenException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class ResourceDownloader {

    public interface DownloadCallback {
        void onResult(boolean success, String errorMessage);
    }

    private static Map<String, String> requestParams = null;

    /**
     * Passes a callback that ignores its arguments, so only the return value reports success.
     */
    public static boolean downloadResource(Context context, boolean isWifiRequected, String url) {
        return downloadResource(context, isWifiRequected, url, new DownloadCallback() {

            @Override
            public void onResult(boolean success, String errorMessage) {

            }
        });
    }

    public static boolean downloadResource(Context context, boolean isWifiRequected, String url,
            DownloadCallback downloadCallback) {
        // If the cache directory cannot be created, this throws instead of returning false.
        if (!FileUtil.isDirectory(AdUtil.getAdCacheDir())) {
            File dir = new File(AdUtil.getAdCacheDir());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("fail to make " + dir.getAbsolutePath());
                }
            }
        }

        String cacheFilePath = AdUtil.getCacheFilePath(url);
        // A cache hit returns true at once, without calling the callback.
        if (FileUtil.isFile(cacheFilePath) || FileUtil.isDirectory(cacheFilePath)) {
            return true;
        }

        // generation 1 means Wi-Fi
        if (isWifiRequected && NetworkUtil.getNetworkGeneration(context) != 1) {
            // When Wi-Fi is required but not connected, returns false without calling the
            // callback.
            return false;
        }

        return fetchToFile(context, url, new File(cacheFilePath), downloadCallback);
    }

    private static boolean fetchToFile(Context context,
            String url,
            File file,
            DownloadCallback downloadCallback) {
        try {
            // The result is reported to the callback once the body has been written.
            InputStream is = WeiboNet.openStream(context.getApplicationContext(), url, "GET");
            boolean written = writeStreamToFile(is, file);
            if (null != downloadCallback) {
                downloadCallback.onResult(written, "");
            }
            return written;
        } catch (WeiboIOException ex) {
            if (null != downloadCallback) {
                downloadCallback.onResult(false, ex.getMessage().toString());
            }
        } catch (BackgroudForbiddenException ex) {
            if (downloadCallback != null) {
                downloadCallback.onResult(false, String.valueOf(ex.getMessage()));
            }
        } catch (Exception ex) {
            if (downloadCallback != null) {
                downloadCallback.onResult(false, String.valueOf(ex.getMessage()));
            }
        }
        // Reached only after one of the catches, so every exception path returns false.
        return false;
    }
    
    /**
     * A null stream returns false without creating any file.
     */
    private static boolean writeStreamToFile(InputStream is, File file) {
        if (null != is) {
            File tempFile = null;
            FileOutputStream fos = null;
            boolean written = false;
            try {
                // Data goes to "<path>_temp" first and is renamed to the final path in the finally
                // block, after both streams are closed, only if the copy completed.
                tempFile = new File(file.getAbsolutePath() + "_temp");
                fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8192];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                written = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oom) {
                AdLog.logError("NetResource OOM Error."+oom.getMessage(),oom);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                // After a failed copy the "_temp" file stays on disk and nothing appears at the
                // cache path, so later calls still treat the URL as uncached.
                if(tempFile != null && written){
                    tempFile.renameTo(file);
                }
            }
            return written;
        }
        return false;
    }
}
