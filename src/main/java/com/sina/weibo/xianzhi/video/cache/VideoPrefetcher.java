/*
 * Schedules video prefetch tasks and runs them one at a time. prefetch checks the network, the
 * preload setting, the cache store and the pending map, then runs a PrefetchTask on a
 * single-thread executor. The task refreshes an expired signed url, and on success its
 * onPostExecute writes the entry to the store. The pending map, guarded by the write lock,
 * deduplicates tasks by cache key; while paused it also acts as a queue that the handler's resume
 * message resubmits. getInstance must run before any prefetch, because it creates the lock and the
 * executor.
 */
package com.sina.weibo.xianzhi.video.cache;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.cache.store.MediaCacheStore;
import com.sina.weibo.xianzhi.video.util.BroadcastActions;
import com.sina.weibo.xianzhi.video.util.StorageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class VideoPrefetcher {

    private static String TAG = VideoPrefetcher.class.getName();
    private static VideoPrefetcher instance;
    /**
     * Only its write lock is ever taken, so it acts as a plain mutex around pendingTasks.
     */
    private static ReadWriteLock rwLock;
    /**
     * Created together with rwLock in getInstance; addPendingTask, removePendingTask and
     * cancelPrefetch all lock it.
     */
    static Lock lock;

    /**
     * While true, prefetch requests sent to the handler are parked in pendingTasks instead of
     * being run; the resume message clears it.
     */
    boolean paused = false;
    /**
     * Keyed by cache key. It holds tasks that were submitted but have not finished, and while
     * paused it also holds parked requests that were never executed.
     */
    HashMap<String, PrefetchTask> pendingTasks = new HashMap<String, PrefetchTask>();
    /**
     * Has a single thread, so prefetch tasks run one after another in submission order.
     */
    private static ExecutorService executor;

    /**
     * Each task is a one-shot AsyncTask: prefetchMedia runs on the executor thread and
     * onPostExecute runs on the main thread.
     */
    final class PrefetchTask extends AsyncTask {
        /**
         * Created fresh for each task, so prefetchSize starts at the 524,288-byte default until
         * prefetchMedia overrides it.
         */
        CacheSettings cacheState = new CacheSettings();
        CacheEntry cacheInfo = new CacheEntry();
        String url = null;
        String cacheKey = null;
        String cacheFileName = null;
        long expires = 0;
        int prefetchSize = 0;
        boolean isAd;

        @Override
        protected Object doInBackground(Object[] params) {//params is the array of the arguments
            return prefetchMedia(params);
        }

        /**
         * Keeps the parameters on the task so the resume handler can read them back and resubmit
         * them; prefetchMedia reads the same values again from the execute arguments.
         */
        public PrefetchTask(String url, String cacheKey, boolean isAd, int prefetchSize, long expires) {
            cacheFileName = CacheUtils.buildCacheFilePath(cacheKey);
            this.url = url;
            this.cacheKey = cacheKey;
            this.expires = expires;
            this.isAd = isAd;
            this.prefetchSize = prefetchSize;
        }

        private Boolean prefetchMedia(Object... args) {
            // Expects exactly url, cacheKey, isAd, prefetchSize and expires, in that order, boxed
            // as String, String, Boolean, Integer and Long. Any other count returns false before
            // any state is touched.
            if (args == null || args.length != 5) {
                return false;
            }
            url = (String) args[0];
            cacheKey = (String) args[1];
            isAd = (Boolean) args[2];
            prefetchSize = (int) args[3];
            expires = (long) args[4];

            // A zero or negative size keeps the default budget. For example, 0 leaves 524,288
            // bytes, while 200000 replaces it.
            if (prefetchSize > 0) {
                cacheState.prefetchSize = prefetchSize;
            }
            cacheFileName = CacheUtils.buildCacheFilePath(cacheKey);
            /** update cache entry's state */
            cacheInfo.SetUrlName(url);
            cacheInfo.SetCacheKey(cacheKey);
            cacheInfo.SetCacheFileName(cacheFileName);
            cacheInfo.SetCachedFileSize(cacheState.cachedFileSize);
            cacheInfo.SetCachedDuration(0);
            cacheInfo.SetWholeFileSize(cacheState.wholeFileSize);
            // expires is compared with the clock in seconds below, so it must be a Unix time in
            // seconds.
            cacheInfo.timestamp = expires;
            cacheInfo.state = 0;
            try {
                // 刷新鉴权的url
                long currentTime = System.currentTimeMillis() / 1000;
                // Example: expires 1000 with now at 1200 triggers a refresh, while expires 1500
                // keeps the given url. The server call is synchronous and blocks only the executor
                // thread.
                if (currentTime > cacheInfo.timestamp) {
                    String originalUrl = cacheInfo.GetUrlName();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", originalUrl);
                    JsonObjectRequest videoUrlRequest = new JsonObjectRequest(0, "xz/video/signurl", map);
                    JSONObject object = (JSONObject) videoUrlRequest.requestSync(TAG);
                    int status = object.optInt("status", -1);
                    // Only status 1 replaces the url; the new url gets its own cache key and file
                    // path, and the timestamp becomes now. Any other status, or an exception such
                    // as a null response, leaves the original url in place.
                    if (status == 1) {
                        JSONObject data = object.optJSONObject("data");
                        // A missing url field keeps the current url. These locals shadow the
                        // task's url and cacheKey fields, which keep their original values.
                        String url = data.optString("url", cacheInfo.GetUrlName());
                        String cacheKey = StorageUtils.toCacheKey(url);
                        cacheInfo.SetUrlName(url);
                        cacheInfo.SetCacheKey(cacheKey);
                        cacheInfo.SetCacheFileName(CacheUtils.buildCacheFilePath(cacheKey));
                        cacheInfo.SetCachedFileSize(cacheState.cachedFileSize);
                        cacheInfo.SetCachedDuration(0);
                        cacheInfo.SetWholeFileSize(cacheState.wholeFileSize);
                        cacheInfo.timestamp = currentTime;
                        cacheInfo.state = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String prefetchPath = cacheInfo.GetUrlName();
            String prefetchDest = cacheInfo.GetCacheFileName();
            // 空的回调对象，未被使用
            new Object() {
            };
            // The result comes solely from CacheSettings.isSupported, so it does not reflect the
            // url refresh above.
            boolean ret = CacheSettings.isSupported();
            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            boolean ret = ((Boolean) result).booleanValue();
            // Removes the entry by the task's original cacheKey, the key it was registered under,
            // even if the refresh moved cacheInfo to a new key. This runs for both outcomes, so
            // the key can be prefetched again.
            removePendingTask(cacheKey);
            if (ret) {
                // update cache state
                cacheInfo.SetCachedFileSize(cacheState.cachedFileSize);
                cacheInfo.SetCachedDuration(0);
                cacheInfo.SetWholeFileSize(cacheState.wholeFileSize);
                // The store is chosen by isAd, which matches the store that prefetch checked for
                // the key.
                MediaCacheManagerModelManager.getStore(isAd).updateEntryState(cacheInfo, 0);
            }
        }
    }

    private HashMap<String, Integer> prefetchSizes;

    /**
     * Sizes are stored per cache key, so urls that differ only in their query string map to the
     * same entry.
     */
    public void setPrefetchSize(String url, int size) {
        String cacheKey = StorageUtils.toCacheKey(url);
        prefetchSizes.put(cacheKey, size);
    }

    public int getPrefetchSize(String url) {
        String cacheKey = StorageUtils.toCacheKey(url);
        // Returns 0 for a url whose size was never set.
        int size = prefetchSizes.containsKey(cacheKey) ? prefetchSizes.get(cacheKey) : 0;
        return size;
    }

    /**
     * Also creates the shared lock and executor, so it must run before any prefetch, even on an
     * instance made with the public constructor.
     */
    public static synchronized VideoPrefetcher getInstance() {
        if (instance == null) {
            synchronized (VideoPrefetcher.class) {
                if (instance == null) {
                    instance = new VideoPrefetcher();
                }

                if (rwLock == null) {
                    rwLock = new ReentrantReadWriteLock();
                    lock = rwLock.writeLock();
                }
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return instance;
    }

    public VideoPrefetcher() {
        prefetchSizes = new HashMap<String, Integer>();
    }

    /**
     * Runs only on a mobile connection with isPreload not 0. It is skipped when the store
     * already holds the key or a task for it is pending.
     */
    public final void prefetch(final String url, final String cacheKey, boolean isAd, int prefetchSize, long expires) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // isPreload's value is unboxed to int, so it must hold an Integer.
        int preloadMode = (Integer) ManagerProvider.getPrimaryManager().isPreload.value;
        boolean isMobile = NetworkUtil.isMobileConnected(AppContext.application);
        if (isMobile && preloadMode != 0) {
            // check is already prefetched
            final MediaCacheStore cacheManager = MediaCacheManagerModelManager.getStore(isAd);
            boolean exists = cacheManager.contains(cacheKey);
            if (exists) {
                return;
            } else {
                PrefetchTask task = new PrefetchTask(url, cacheKey, isAd, prefetchSize, expires);
                // false means a task for this key is already pending or parked, and the new task
                // is dropped without starting.
                if (addPendingTask(cacheKey, task)) {
                    // The arguments follow the order and boxed types that prefetchMedia checks.
                    task.executeOnExecutor(executor, url, cacheKey, isAd, prefetchSize, expires);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Broadcasts backToBackgroundAction through the application context; it needs no instance.
     */
    public static void notifyBackToBackground() {
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.backToBackgroundAction);
        AppContext.application.sendBroadcast(intent);
    }

    /**
     * Records the task and returns true only when no task is stored for the key, so two concurrent
     * callers cannot both start one.
     */
    private boolean addPendingTask(String cacheKey, PrefetchTask task) {
        try {
            lock.lock();
            if (pendingTasks == null) {
                pendingTasks = new HashMap<String, PrefetchTask>();
            }
            boolean exists = pendingTasks.get(cacheKey) != null;
            if (exists) {
                return false;
            } else {
                pendingTasks.put(cacheKey, task);
                return true;
            }
        } finally {
            lock.unlock();
        }
    }

    private void removePendingTask(String cacheKey) {
        try {
            lock.lock();
            if (pendingTasks != null) {
                pendingTasks.remove(cacheKey);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only sets the cancelled flag on the pending task's settings; the task stays in pendingTasks
     * until it finishes.
     */
    public final void cancelPrefetch(String cacheKey) {
        try {
            lock.lock();
            if (pendingTasks != null) {
                PrefetchTask task = pendingTasks.get(cacheKey);
                if (task != null) {
                    task.cacheState.cancelled = true;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles two message codes: 1001 requests a prefetch described by a bundle, and 10001 resumes
     * after a pause. Other codes only reach the superclass.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 预加载请求：暂停时排队，否则直接预加载
                case 1001:
                    // A message without a data bundle is ignored.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String url = bundle.getString("url");
                        String cacheKey = bundle.getString("key");
                        boolean isAd = bundle.getBoolean("isAd");
                        int prefetchSize = bundle.getInt("prefetch_size");
                        long expires = bundle.getLong("expires");
                        if (paused) {
                            PrefetchTask task = new PrefetchTask(url, cacheKey, isAd, prefetchSize, expires);
                            // Stored without taking the lock and without being executed, replacing
                            // any parked task for the same key; only its parameters are used
                            // later.
                            pendingTasks.put(cacheKey, task);
                        } else {
                            prefetch(url, cacheKey, isAd, prefetchSize, expires);
                        }
                    }
                    break;
                // 恢复预加载：重新提交排队中的任务
                case 10001:
                    VideoPrefetcher prefetcher = VideoPrefetcher.getInstance();
                    if (prefetcher.paused) {
                        prefetcher.paused = false;
                        if (!prefetcher.paused) {
                            // pendingTasks is copied and emptied before resubmitting, because
                            // addPendingTask inside prefetch would refuse every key still present.
                            HashMap<String, PrefetchTask> tasks = new HashMap<String, PrefetchTask>();
                            tasks.putAll(prefetcher.pendingTasks);
                            prefetcher.pendingTasks.clear();
                            for (Map.Entry<String, PrefetchTask> entry : tasks.entrySet()) {
                                PrefetchTask task = entry.getValue();
                                // prefetch rechecks the network, the preload setting and the
                                // store, so a parked request may be dropped here.
                                prefetcher.prefetch(task.url, task.cacheKey, task.isAd, task.prefetchSize, task.expires);
                            }
                            tasks.clear();
                        } else {
                            // cancel the whole pending tasks.
                            for (Map.Entry<String, PrefetchTask> entry : prefetcher.pendingTasks.entrySet()) {
                                entry.getValue().cancel(true);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
