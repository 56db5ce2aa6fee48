/*
 * Carries one prefetch task's byte budget, which defaults to 524,288 bytes, along with its size,
 * cancel and completion state, plus a global switch that reports prefetching as unsupported.
 */
package com.sina.weibo.xianzhi.video.cache;

public class CacheSettings {

    public static String TAG = CacheSettings.class.getName();

    /*
     * 预加载的数据字节
     */
    @SuppressWarnings("unused")
    public int prefetchSize = 512 * 1024;

    /*
     * 真实的文件大小
     */
    @SuppressWarnings("unused")
    int wholeFileSize = 0;

    /*
     * 预加载成功后，已下载的文件大小
     */
    @SuppressWarnings("unused")
    int cachedFileSize = 0;

    /*
     * 是否取消预加载下载
     */
    @SuppressWarnings("unused")
    boolean cancelled = false;

    /*
     * 是否完成
     */
    @SuppressWarnings("unused")
    private boolean completed = false;

    /**
     * Returns false, so prefetchMedia always returns false.
     */
    public static boolean isSupported() {
        // 预加载暂时关闭
        boolean supported = false;
        return supported;
    }

}
