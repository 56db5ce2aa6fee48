// Stand-in for the cache description of the custom ijkplayer fork (tv.danmaku.ijk.media.player.cache),
// which can't be had here: a plain holder of the six values the app reads and writes.
package tv.danmaku.ijk.media.player.cache;

public class WeiboMediaCacheInfo {
    private int cachedDuration;
    private int cachedFileSize;
    private String cacheFileName;
    private String cacheKey;
    private String urlName;
    private int wholeFileSize;

    public int GetCachedDuration() {
        return cachedDuration;
    }

    public void SetCachedDuration(int cachedDuration) {
        this.cachedDuration = cachedDuration;
    }

    public int GetCachedFileSize() {
        return cachedFileSize;
    }

    public void SetCachedFileSize(int cachedFileSize) {
        this.cachedFileSize = cachedFileSize;
    }

    public String GetCacheFileName() {
        return cacheFileName;
    }

    public void SetCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
    }

    public String GetCacheKey() {
        return cacheKey;
    }

    public void SetCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String GetUrlName() {
        return urlName;
    }

    public void SetUrlName(String urlName) {
        this.urlName = urlName;
    }

    public int GetWholeFileSize() {
        return wholeFileSize;
    }

    public void SetWholeFileSize(int wholeFileSize) {
        this.wholeFileSize = wholeFileSize;
    }
}
